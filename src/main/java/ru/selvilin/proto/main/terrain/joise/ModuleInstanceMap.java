package ru.selvilin.proto.main.terrain.joise;

import java.util.HashMap;

/**
 * The modules already built during a read, by id.
 */
public class ModuleInstanceMap extends HashMap<String, Module> {
}
