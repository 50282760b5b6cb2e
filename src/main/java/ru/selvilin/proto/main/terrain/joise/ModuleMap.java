package ru.selvilin.proto.main.terrain.joise;

import java.util.LinkedHashMap;

/**
 * The modules a write refers to, by id.
 */
public class ModuleMap extends LinkedHashMap<String, Module> {
}
