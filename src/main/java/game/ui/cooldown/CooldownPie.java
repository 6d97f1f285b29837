/*
 * Draws a cooldown icon that shows through a shrinking pie. act advances the swept angle and picks
 * a tint from it, and draw masks the icon with the pie through the depth buffer. reset restarts
 * the sweep, and setSpeed sets how long a full turn takes.
 */
package game.ui.cooldown;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.ImageLoader;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Batch;

public class CooldownPie extends Actor {

    private ShapeRenderer    shapes;
    private TextureRegion    icon;
    private float            angle      = 0;
    private float            sweepSpeed = 12;
    private Color            state      = Color.WHITE;

    /**
     * A null icon falls back to the time2 region of gui.atlas.
     */
    public CooldownPie(Game game, TextureRegion icon) {
        this.shapes = game.shapes;

        this.icon = icon;
        if ( icon == null) {
            this.icon = ImageLoader.loadImage("gui.atlas").findRegion("time2");
        }
    }

    @Override
    public void act(float delta) {
        // At the default 12 degrees per second, a full sweep takes 30 seconds. Once the angle is
        // clamped at 360, the tint stays as last set.
        angle += sweepSpeed * delta;
        if (angle >= 360) {
            angle = 360;
        } else if (angle >= 270) {
            state = Color.ORANGE;
        } else if (angle >= 180) {
            state = Color.YELLOW;
        } else {
            state = Color.GREEN;
        }
    }

    // The pie is written to the depth buffer only; the icon is then drawn where the depth matches.
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Ending the batch flushes its queued sprites before the GL state changes and the shape
        // renderer draws.
        batch.end();
        Gdx.gl.glClearDepthf(1f);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // The arc is centred on the actor with the actor's height as its radius. It starts at 90
        // degrees and spans 360 - angle, so the whole icon shows at angle 0, a quarter at 270 and
        // none at 360.
        shapes.arc(
            getX() + getWidth() / 2,
            getY() + getHeight() / 2,
            getHeight(),
            90,
            360 - angle,
            10);
        shapes.end();
        batch.begin();
        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
        batch.setColor(state);
        batch.draw(
            icon,
            getX(),
            getY(),
            getOriginX(),
            getOriginY(),
            getWidth(),
            getHeight(),
            getScaleX(),
            getScaleY(),
            getRotation());
        // Ending the batch flushes the icon while the EQUAL depth test is still on. Then the tint
        // is reset and the test disabled so later actors draw normally.
        batch.end();
        batch.setColor(Color.WHITE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        batch.begin();
    }

    public void reset() {
        angle = 0;
    }

    public void setSpeed(float time) {
        // For example, time 5 gives 72 degrees per second.
        sweepSpeed = 360 / time;
    }
}
