/*
 * Base screen whose onStart does nothing; ZimGame calls it after setting the screen.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.ScreenAdapter;

import ru.selvilin.proto.utils.ZimUtils;

public class ZimScreen extends ScreenAdapter implements ZimUtils.OnStartable {
    @Override
    public void onStart() {

    }
}
