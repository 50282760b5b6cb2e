/*
 * Stage base class that passes start, resize and dispose through its actor tree. Each walk is
 * depth-first: a group's children are handled before the group itself, and a Group child is
 * handled only by the recursive call, so no actor is reached twice. draw applies the stage's own
 * viewport before drawing.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.proto.utils.ZimUtils;

public abstract class ZimStage extends Stage implements ZimUtils.Resizable, ZimUtils.OnStartable {
    protected ZimStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
    }

    private void onStart(Group group) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Group) {
                onStart((Group)actor);
            } else if (actor instanceof ZimUtils.OnStartable) {
                ((ZimUtils.OnStartable)actor).onStart();
            }
        }
        if (group instanceof ZimUtils.OnStartable) {
            ((ZimUtils.OnStartable)group).onStart();
        }
    }
    @Override
    public void onStart() {
        // Garbage collection is requested once the whole tree has started.
        onStart(getRoot());
        System.gc();
    }

    @Override
    public void draw() {
        // Applying sets the GL viewport to this stage's area, which another stage's draw may have
        // changed.
        getViewport().apply();
        super.draw();
    }

    private void resize(Group group, int width, int height) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Group) {
                resize((Group)actor, width, height);
            } else if (actor instanceof ZimUtils.Resizable) {
                ((ZimUtils.Resizable)actor).resize(width, height);
            }
        }
        if (group instanceof ZimUtils.Resizable) {
            ((ZimUtils.Resizable)group).resize(width, height);
        }
    }
    @Override
    public void resize(int width, int height) {
        resize(getRoot(), width, height);
    }

    /**
     * Public and static, so any group can be walked this way, not just a stage root.
     */
    public static void disposeGroup(Group group) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Group) {
                disposeGroup((Group)actor);
            } else if (actor instanceof Disposable) {
                ((Disposable)actor).dispose();
            }
        }
        if (group instanceof Disposable) {
            ((Disposable)group).dispose();
        }
    }
    @Override
    public void dispose() {
        // Actors are disposed before Stage.dispose releases the stage's own resources.
        disposeGroup(getRoot());

        super.dispose();
    }
}
