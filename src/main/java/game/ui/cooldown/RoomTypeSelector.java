package game.ui.cooldown;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A bar with the public icon on its left half and the private icon on its right half. A tap on a
 * half selects that room type (0 public, 1 private), shows it lit and the other dimmed, and tells
 * the listener when the type changed.
 */
public class RoomTypeSelector extends Group {
    public interface RoomTypeListener {
        void onSelected(int type);
    }

    private final Image[] icons = new Image[2];
    private int selectedType = 0;
    private RoomTypeListener listener;

    public RoomTypeSelector(TextureRegion bar, TextureRegion publicIcon, TextureRegion privateIcon, Rectangle bounds) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

        Image background = new Image(bar);
        background.setBounds(0f, 0f, getWidth(), getHeight());
        addActor(background);

        // Each icon is a square of 70% of the bar height, centred in its half.
        float size = getHeight() * 0.7f;
        TextureRegion[] regions = { publicIcon, privateIcon };
        for (int i = 0; i < 2; i++) {
            icons[i] = new Image(regions[i]);
            icons[i].setBounds(getWidth() * (0.25f + 0.5f * i) - size / 2f, (getHeight() - size) / 2f, size, size);
            addActor(icons[i]);
        }
        showSelection();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int type = x < getWidth() / 2f ? 0 : 1;
                if (type == selectedType) {
                    return;
                }
                selectedType = type;
                showSelection();
                if (listener != null) {
                    listener.onSelected(type);
                }
            }
        });
    }

    private void showSelection() {
        for (int i = 0; i < 2; i++) {
            icons[i].getColor().a = i == selectedType ? 1f : 0.35f;
        }
    }

    public void setListener(RoomTypeListener listener) {
        this.listener = listener;
    }

    public int getSelectedType() {
        return selectedType;
    }
}
