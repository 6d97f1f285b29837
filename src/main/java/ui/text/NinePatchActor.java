package ui.text;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Clase encargada capaz de dibujar cualquier region en 9-patch.
 */
public class NinePatchActor extends Actor {

    private float cornerWidth, cornerHeight;
    /**
     * Indexed as patches[row][col]. Row 0 is the top strip of the region and is drawn at the top
     * of the actor.
     */
    private TextureRegion[][] patches;

    /**
     * Usa una region con bordes de 9-patch con un rectangulo vacio.
     * @param region Textura base.
     */
    public NinePatchActor(TextureRegion region) {
        this(region, new Rectangle());
    }

    /**
     * Usa una region con bordes de 9-patch para crearlo usando el rect.
     * @param region Textura base.
     * @param rect Rectangulo de la ubicación.
     */
    public NinePatchActor(TextureRegion region, Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);

        // Each cell is a third of the region, truncated. A 100x60 region gives 33x20 cells.
        int portionWidth = (int) (region.getRegionWidth() / 3f);
        int portionHeight = (int) (region.getRegionHeight() / 3f);

        patches = new TextureRegion[3][3];

        patches[0][0] = new TextureRegion(region, 0, 0, portionWidth, portionHeight);
        patches[0][1] = new TextureRegion(region, portionWidth, 0, portionWidth, portionHeight);
        // Right and bottom cells are measured from the far edge so the corners stay flush with it.
        // For width 100 the columns start at 0, 33 and 67.
        patches[0][2] = new TextureRegion(region, region.getRegionWidth() - portionWidth, 0, portionWidth, portionHeight);

        patches[1][0] = new TextureRegion(region, 0, portionHeight, portionWidth, portionHeight);
        patches[1][1] = new TextureRegion(region, portionWidth, portionHeight, portionWidth, portionHeight);
        patches[1][2] = new TextureRegion(region, region.getRegionWidth() - portionWidth, portionHeight, portionWidth, portionHeight);

        patches[2][0] = new TextureRegion(region, 0, region.getRegionHeight() - portionHeight, portionWidth, portionHeight);
        patches[2][1] = new TextureRegion(region, portionWidth, region.getRegionHeight() - portionHeight, portionWidth, portionHeight);
        patches[2][2] = new TextureRegion(region, region.getRegionWidth() - portionWidth, region.getRegionHeight() - portionHeight, portionWidth, portionHeight);

        // Corners are drawn at their source pixel size unless setBounds shrinks them.
        cornerWidth = patches[0][0].getRegionWidth();
        cornerHeight = patches[0][0].getRegionHeight();
    }

    /**
     * Normal, pero con protección si quieren ser muy pequeños.
     *
     * @param x X
     * @param y Y
     * @param width Ancho
     * @param height Alto
     */
    @Override
    public void setBounds(float x, float y, float width, float height) {
        // The constructor calls this before the corner size is set, while both values are still 0,
        // so nothing shrinks then. Corners only ever shrink, each side when its third is below
        // the current size. A later, larger size does not restore them.
        super.setBounds(x, y, width, height);
        float checkWidth = getWidth() / 3f;
        float checkHeight = getHeight() / 3f;
        if (checkWidth < cornerWidth) {
            cornerWidth = checkWidth;
        }
        if (checkHeight < cornerHeight) {
            cornerHeight = checkHeight;
        }
    }

    @Override
    public void draw(Batch camera, float parentAlpha) {
        Color color = getColor();
        camera.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Corners keep their size. Top and bottom edges stretch horizontally, side edges stretch
        // vertically, and the centre stretches both ways.
        camera.draw(patches[0][0], getX(), getY() + getHeight() - cornerHeight, cornerWidth, cornerHeight);
        camera.draw(patches[0][1], getX() + cornerWidth, getY() + getHeight() - cornerHeight, getWidth() - (cornerWidth * 2), cornerHeight);
        camera.draw(patches[0][2], getX() + getWidth() - cornerWidth, getY() + getHeight() - cornerHeight, cornerWidth, cornerHeight);

        camera.draw(patches[1][0], getX(), getY() + cornerHeight, cornerWidth, getHeight() - (cornerHeight * 2));
        camera.draw(patches[1][1], getX() + cornerWidth, getY() + cornerHeight, getWidth() - (cornerWidth * 2), getHeight() - (cornerHeight * 2));
        camera.draw(patches[1][2], getX() + getWidth() - cornerWidth, getY() + cornerHeight, cornerWidth, getHeight() - (cornerHeight * 2));

        camera.draw(patches[2][0], getX(), getY(), cornerWidth, cornerHeight);
        camera.draw(patches[2][1], getX() + cornerWidth, getY(), getWidth() - (cornerWidth * 2), cornerHeight);
        camera.draw(patches[2][2], getX() + getWidth() - cornerWidth, getY(), cornerWidth, cornerHeight);
    }
}
