package ui.game;

import geom.Rect;

import graphics.Color;

import graphics2d.TextureRegion;

import scene.Group;

import widgets.ImageWidget;

public class HighlightBar extends Group {

    public HighlightBar(TextureRegion region, Rect rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
        float height = rect.height;
        float width = rect.width;
        // The bar spans 90% of the width and is centred. A width of 200 gives 180 at x = 10.
        float marginH = width * 0.90f;
        float marginX = (width - marginH) / 2f;

        ImageWidget highlighted = new ImageWidget(region);
        highlighted.setBounds(marginX, 0f, marginH, height);
        highlighted.setColor(Color.valueOf("ffa402"));
        addActor(highlighted);
    }
}
