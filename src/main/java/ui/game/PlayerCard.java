/*
 * Shows one player's seat as a card: a full-size background image, a name at the top, up to four
 * avatar slots inside a central box, and timer and score bars with labels along the bottom. The
 * constructor lays everything out once from the given rectangle and keeps the labels, slots and
 * box so that updatePlayer can later refill them from game data. updatePlayer stores the player
 * fields, shortens the name, arranges and shows the slots according to the player state, then
 * loads avatar images into them. Pointer hover tints the background gray, and the tint is removed
 * on exit.
 */
package ui.game;

import app.game.AvatarManager;
import app.game.Localization;

import app.game2.RoomVisibility;

import controls.ImageView;
import widgets.TextLabel;

import json.JsonArray;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

public class PlayerCard extends Group {

    /**
     * Bundles the textures and the font the card draws with; the card keeps a reference and reads
     * slotTexture again on every update.
     */
    public static class PlayerCardAssets {
        public TextureRegion avatarTexture;
        public TextureRegion slotTexture;
        public TextureRegion timerBarTexture;
        public TextureRegion scoreBarTexture;
        public BitmapFont atlas;
    }

    private int seatIndex;
    private String playerName;
    private int state;
    private boolean confirmed;
    private int score;

    private RoomVisibility player;

    private PlayerCardAssets skin;

    /**
     * Holds the four slot images in a fixed order of top-left, top-right, bottom-left and
     * bottom-right as built; updatePlayer indexes them 0 to 3.
     */
    private ArrayList<ImageView> avatarSlots;

    private Image avatar;
    private TextLabel nameLabel;
    private TextLabel confirmLabel;
    private TextLabel scoreLabel;

    private float slotWidth;
    private float slotHeight;
    /**
     * The region in card-local coordinates where slots are placed: 60% of the width and 48% of the
     * height, starting 20% across and 28% up.
     */
    private Rectangle avatarBox;

    public PlayerCard(PlayerCardAssets assets, Rectangle rect) {
        super();
        skin = assets;

        setBounds(rect.x, rect.y, rect.width, rect.height);

        avatarSlots = new ArrayList<>();

        avatar = new Image(assets.avatarTexture);
        avatar.setBounds(0f, 0f, getWidth(),  getHeight());
        addActor(avatar);

        float fsName = getHeight() * .10f;
        float w = getWidth();
        float h = getHeight();
        float yName = h * 0.92f;

        nameLabel = new TextLabel(assets.atlas);
        nameLabel.setText("???");
        nameLabel.setColor(Color.valueOf("5e1123"));
        nameLabel.setAlignment(1); // center
        nameLabel.setFontSize(fsName);
        nameLabel.setTextWidth(w);
        // Subtracting the label height puts the label's top at 92% of the card height.
        nameLabel.setPosition(0f, yName - nameLabel.getHeight());
        addActor(nameLabel);

        // Slots are square and sized from the card height, so the same value serves as both width
        // and height.
        slotWidth = getHeight() * .225f;
        slotHeight = slotWidth;

        avatarBox = new Rectangle(getWidth() * 0.20f, getHeight() * 0.28f, getWidth() * 0.60f, getHeight() * 0.48f);

        ImageView slot0 = new ImageView(assets.slotTexture);
        slot0.setBounds(avatarBox.x, avatarBox.y + avatarBox.height - slotHeight, slotHeight, slotHeight);
        addActor(slot0);
        avatarSlots.add(slot0);

        ImageView slot1 = new ImageView(assets.slotTexture);
        slot1.setBounds(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y + avatarBox.height - slotHeight, slotHeight, slotHeight);
        addActor(slot1);
        avatarSlots.add(slot1);

        ImageView slot2 = new ImageView(assets.slotTexture);
        slot2.setBounds(avatarBox.x, avatarBox.y, slotHeight, slotHeight);
        addActor(slot2);
        avatarSlots.add(slot2);

        ImageView slot3 = new ImageView(assets.slotTexture);
        slot3.setBounds(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y, slotHeight, slotHeight);
        addActor(slot3);
        avatarSlots.add(slot3);

        float fontSize = getHeight() * 0.15f;
        // Scales the bar so its height equals fontSize while keeping the texture's aspect ratio: a
        // 120 by 40 region on a card 100 tall gives a factor of 15/40 = 0.375 and a width of 45.
        float factor = fontSize / assets.timerBarTexture.getRegionHeight();
        float imgWidth = assets.timerBarTexture.getRegionWidth() * factor;

        float px = getWidth() * 0.09f;
        float py = getHeight() * 0.09f;

        Image timerBar = new Image(assets.timerBarTexture);
        timerBar.setBounds(px, py, imgWidth, fontSize);
        addActor(timerBar);

        float gap = getWidth() * 0.06f;
        confirmLabel = new TextLabel(assets.atlas);
        confirmLabel.setAlignment(8); // left
        confirmLabel.setColor(Color.valueOf("5e1123"));
        confirmLabel.setFontSize(fontSize / 2f);
        // The label sits a gap to the right of the bar, 20% of the bar height above its bottom,
        // with a font size of half the bar height.
        confirmLabel.setPosition(px + imgWidth + gap, py + fontSize * .2f);
        confirmLabel.setText(Localization.get("general_yes"));
        addActor(confirmLabel);

        // The same scaling is worked out again for the score bar, whose texture can have a
        // different aspect ratio.
        factor = fontSize / assets.scoreBarTexture.getRegionHeight();
        imgWidth = assets.scoreBarTexture.getRegionWidth() * factor;

        px = getWidth() * .55f;
        py = getHeight() * 0.09f;

        Image scoreBar = new Image(assets.scoreBarTexture);
        scoreBar.setBounds(px, py, imgWidth, fontSize);
        addActor(scoreBar);

        scoreLabel = new TextLabel(assets.atlas);
        scoreLabel.setAlignment(8); // left
        scoreLabel.setColor(Color.valueOf("5e1123"));
        scoreLabel.setFontSize(fontSize / 2f);
        scoreLabel.setPosition(px + imgWidth + gap, py + fontSize * .2f);
        // This is the initial text; updatePlayer replaces it with the player's score.
        scoreLabel.setText("30");
        addActor(scoreLabel);

        // The listener tints only the background avatar image, not the whole group.
        addListener(new InputListener() {

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor actor) {
                avatar.setColor(Color.GRAY);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor actor) {
                avatar.setColor(Color.WHITE);
            }
        });
    }

    public int getSeatIndex(){
        return seatIndex;
    }

    public RoomVisibility getPlayer() {
        return player;
    }

    /**
     * Preconditions: playerName and usedAvatars must be non-null, and usedAvatars may hold at most
     * four entries because there are only four slots to index.
     */
    public void updatePlayer(int seatIndex, String playerName, int playerState, boolean confirmed, int score, RoomVisibility player, JsonArray usedAvatars) {
        this.seatIndex = seatIndex;
        this.playerName = playerName;
        this.state = playerState;
        this.confirmed = confirmed;
        this.score = score;
        this.player = player;

        boolean nameTooLong = playerName.length() > 10;
        // A name over 10 characters is cut to its first 10, trimmed and given the suffix "...", so
        // "abcdefghi xyz" becomes "abcdefghi..."; a name of 10 or fewer characters is only
        // trimmed.
        String adaptedName = playerName.substring(0, Math.min(10, playerName.length())).trim() + (nameTooLong ? "..." : "");

        nameLabel.setText(adaptedName);

        // Every slot is first reset to the empty slot texture and hidden, so a state other than 2,
        // 3 or 4 leaves all slots hidden and nothing from an earlier update stays visible.
        for (ImageView btn : avatarSlots) {
            btn.setRegion(skin.slotTexture);
            btn.setVisible(false);
        }

        // Each handled state value equals the number of slots shown; positions are set again each
        // time because states 3 and 2 move slots away from their corner spots.
        switch (playerState) {
            case 4:
                avatarSlots.get(0).setPosition(avatarBox.x, avatarBox.y + avatarBox.height - slotHeight);
                avatarSlots.get(1).setPosition(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y + avatarBox.height - slotHeight);
                avatarSlots.get(2).setPosition(avatarBox.x, avatarBox.y);
                avatarSlots.get(3).setPosition(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y);
                avatarSlots.get(0).setVisible(true);
                avatarSlots.get(1).setVisible(true);
                avatarSlots.get(2).setVisible(true);
                avatarSlots.get(3).setVisible(true);
                break;
            case 3:
                avatarSlots.get(0).setPosition(avatarBox.x, avatarBox.y + avatarBox.height - slotHeight);
                avatarSlots.get(1).setPosition(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y + avatarBox.height - slotHeight);
                // With three slots, the third is centered horizontally along the bottom edge of
                // the box.
                avatarSlots.get(2).setPosition(avatarBox.x + (avatarBox.width -slotWidth)/2f, avatarBox.y);
                avatarSlots.get(0).setVisible(true);
                avatarSlots.get(1).setVisible(true);
                avatarSlots.get(2).setVisible(true);
                break;
            case 2:
                // With two slots, both are centered vertically, one on the left edge of the box
                // and one on the right.
                avatarSlots.get(0).setPosition(avatarBox.x, avatarBox.y + (avatarBox.height - slotHeight)/2f);
                avatarSlots.get(1).setPosition(avatarBox.x + avatarBox.width - slotWidth, avatarBox.y + (avatarBox.height - slotHeight)/2f);
                avatarSlots.get(0).setVisible(true);
                avatarSlots.get(1).setVisible(true);
                break;
        }

        // Images fill slots in list order whether or not a slot is visible, so an avatar beyond
        // the shown count lands in a hidden slot; "error" is the fallback id passed to optString.
        for (int i = 0; i < usedAvatars.size(); i++) {
            String id = usedAvatars.get(i).optString("avatar", "error");
            avatarSlots.get(i).setImage(AvatarManager.getInstance().getAvatar(id));
        }

        confirmLabel.setText(Localization.get(confirmed ? "general_yes" : "general_no"));
        scoreLabel.setText("" + score);
    }
}
