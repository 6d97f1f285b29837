package game.ui.cooldown;

import b2.ShapeRenderer;

import g1.Gdx;

import g2.Actor;

import app.game.ImageLoader;

import o1.Color;

import p1.TextureRegion;
import p1.a_2;

public class CooldownPie extends Actor {

    private ShapeRenderer    shapes;
    private TextureRegion    icon;
    private float            angle      = 0;
    /**
     * The default of 12 degrees per second gives a 30-second sweep.
     */
    private float            sweepSpeed = 12;
    private Color            state      = Color.e;

    public CooldownPie(Game game, TextureRegion icon) {
        this.shapes = game.shapeRenderer;

        this.icon = icon;
        // A null icon falls back to the "time2" region of gui.atlas.
        if ( icon == null) {
            this.icon = ImageLoader.loadImage("gui.atlas").h("time2");
        }
    }

    @Override
    public void i(float delta) {
        angle += sweepSpeed * delta;
        // Angle is capped at 360; from there on state keeps its last value.
        if (angle >= 360) {
            angle = 360;
        } else if (angle >= 270) {
            state = Color.A;
        } else if (angle >= 180) {
            state = Color.x;
        } else {
            state = Color.s;
        }
    }

    // The pie is written to the depth buffer only; the icon is then drawn where the depth matches.
    @Override
    public void draw(a_2 batch, float parentAlpha) {
        // The batch is ended so its queued sprites draw before the depth state changes.
        batch.end();
        Gdx.g.glClearDepthf(1f);
        Gdx.g.glClear(256); // GL_DEPTH_BUFFER_BIT
        Gdx.g.glDepthFunc(513); // GL_LESS
        Gdx.g.glEnable(2929); // GL_DEPTH_TEST
        Gdx.g.glDepthMask(true);
        // Color writes are off, so the pie only fills the depth buffer and never shows on screen.
        Gdx.g.glColorMask(false, false, false, false);
        shapes.h(ShapeRenderer.ShapeType.Filled);
        // The arc starts at 90 degrees and spans 360 - angle, so the visible part shrinks; at
        // angle 360 it spans nothing and the icon vanishes.
        shapes.g(
            I() + H() / 2,
            K() + x() / 2,
            x(),
            90,
            360 - angle,
            10);
        shapes.end();
        batch.K();
        Gdx.g.glColorMask(true, true, true, true);
        Gdx.g.glEnable(2929); // GL_DEPTH_TEST
        Gdx.g.glDepthFunc(514); // GL_EQUAL
        batch.setColor(state);
        batch.draw(
            icon,
            I(),
            K(),
            z(),
            A(),
            H(),
            x(),
            D(),
            E(),
            C());
        batch.end();
        batch.setColor(Color.e);
        Gdx.g.glDisable(2929); // GL_DEPTH_TEST
        batch.K();
    }

    public void reset() {
        angle = 0;
    }

    /**
     * time is the seconds for a full sweep; time 4 gives 90 degrees per second.
     */
    public void setSpeed(float time) {
        sweepSpeed = 360 / time;
    }
}
