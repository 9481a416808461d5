import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Plays the game in MicroEmulator's headless phone, by the raw key codes BallCanvas reads. */
public final class BallsAttackTest {

    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, PAUSE = -6, EXIT = -7;

    private Mat midlet;

    /** What one paint draws: its words, the colour of each ball, and the first ball, the player's. */
    private static final class Frame extends Graphics {
        final List<String> words = new ArrayList<String>();
        final List<Integer> colors = new ArrayList<Integer>();
        /**
         * MIN_VALUE means no ball drawn yet, so only the first fillArc, the player's ball, sets x
         * and y.
         */
        int x = Integer.MIN_VALUE, y, color;

        @Override
        public void drawString(String s, int x, int y, int anchor) {
            words.add(s);
        }

        @Override
        public void fillArc(int x, int y, int w, int h, int start, int arc) {
            // Records the colour last set before each ball, so colors.get(i) is the i-th ball in
            // paint order.
            colors.add(color);
            if (this.x == Integer.MIN_VALUE) {
                this.x = x;
                this.y = y;
            }
        }

        @Override
        public void fillRect(int x, int y, int w, int h) {
        }

        @Override
        public void drawRect(int x, int y, int w, int h) {
        }

        @Override
        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        @Override
        public void setColor(int rgb) {
            color = rgb;
        }

        @Override
        public void setFont(Font font) {
        }
    }

    @Before
    public void start() throws Exception {
        // The old MIDlet may still be registered, so the loop waits for a new Mat, up to 200 × 50
        // ms = 10 s.
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "Mat"});
        for (int i = 0; i < 200 && (old == MIDletBridge.getCurrentMIDlet()
                || !(MIDletBridge.getCurrentMIDlet() instanceof Mat)); i++) {
            Thread.sleep(50);
        }
        midlet = (Mat) MIDletBridge.getCurrentMIDlet();
        until("Balls attack");
    }

    private BallCanvas canvas() {
        // Each screen may be a new BallCanvas, so it is looked up on every call rather than kept.
        return (BallCanvas) Display.getDisplay(midlet).getCurrent();
    }

    private Frame paint() {
        Frame f = new Frame();
        canvas().paint(f);
        return f;
    }

    private void press(int key) {
        canvas().keyPressed(key);
    }

    private Frame until(Predicate<Frame> seen) throws InterruptedException {
        // Polls up to 300 × 50 ms = 15 s before failing.
        for (int i = 0; i < 300; i++) {
            // Paints only while a BallCanvas is shown, so other displayables never reach the cast.
            if (Display.getDisplay(midlet).getCurrent() instanceof BallCanvas) {
                Frame f = paint();
                if (seen.test(f)) {
                    return f;
                }
            }
            Thread.sleep(50);
        }
        fail("the screen never showed what was awaited");
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    private Frame until(String word) throws InterruptedException {
        return until(f -> f.words.contains(word));
    }

    /**
     * Field.set widens but never narrows, so byte fields must be given a Byte; an Integer there
     * throws IllegalArgumentException, hence the (byte) casts.
     */
    private void set(String field, Object value) throws Exception {
        Field f = BallCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(canvas(), value);
    }

    private void destroyed() throws InterruptedException {
        // Waits up to 10 s for the bridge to drop this MIDlet.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    /** Left onto Start, then up: the game screen, with the ball still going up. */
    private Frame play() throws InterruptedException {
        press(LEFT);
        until(f -> f.x <= 108);
        press(UP);
        return until("hits=0");
    }

    /** The left soft key, and time for the loop to end. */
    private void pause() throws InterruptedException {
        press(PAUSE);
        Thread.sleep(200);
    }

    /** Pauses the loop and puts ball `name` on the player, whose frame is returned. */
    private Frame meet(String name) throws Exception {
        pause();
        // Read after the pause, so the player's position cannot change before the ball is put
        // there.
        Frame at = paint();
        set(name + "X", at.x);
        set(name + "Y", at.y);
        return at;
    }

    @Test
    public void titleShowsTheThreeBalls() throws Exception {
        assertTrue(paint().words.containsAll(asList("Balls attack", "Start", "Info", "Exit")));
    }

    @Test
    public void infoShowsTheEnemiesAndFireGoesBack() throws Exception {
        BallCanvas title = canvas();
        press(DOWN);
        until(f -> f.y >= 212);
        press(LEFT);
        Frame info = until("- scorpion  Парализует");
        assertTrue(info.words.containsAll(
                asList("- sniper     Меткий", "- turbo      Быстрый", "- shadow   Скрытный")));
        press(FIRE);
        Frame back = until("Balls attack");
        assertNotSame(title, canvas());
        assertEquals(asList(120, 200), asList(back.x, back.y));
    }

    @Test
    public void exitBallAndRightSoftKeyDestroyTheMidlet() throws Exception {
        press(RIGHT);
        destroyed();
        // @Before ran only once, so the MIDlet is launched again by hand for the second way out.
        start();
        play();
        press(EXIT);
        destroyed();
    }

    @Test
    public void playCountsHitsAndSavedFriends() throws Exception {
        assertTrue(play().words.containsAll(asList("=0", "pause", "start", "exit")));
        press(FIRE); // the ball stops inside the field, where only an enemy hits it
        until(f -> f.words.stream().anyMatch(w -> w.startsWith("hits=") && !w.equals("hits=0")));
        // a friend takes half a minute to come by: it is put on the player
        meet("friend");
        assertTrue(paint().words.containsAll(asList("thanks!", "=1")));
        set("blinkFrame", (byte) 41); // a coalesced repaint missed the shadow's brightest shade
        paint();
        assertEquals(0, (int) paint().colors.get(1));
    }

    @Test
    public void pauseStopsTheLoopAndFireResumesIt() throws Exception {
        pause();
        press(RIGHT);
        // With the loop stopped, the key moves nothing, so x must be the same after 300 ms.
        int x = paint().x;
        Thread.sleep(300);
        assertEquals(x, paint().x);
        press(FIRE);
        press(RIGHT);
        until(f -> f.x > x);
    }

    @Test
    public void twentyHitsEndTheGameWithItsStatistic() throws Exception {
        play(); // the ball goes on up, out of the field, where each frame counts a hit
        int y = until("GAME OVER :(").y;
        press(DOWN); // stunned while the game ends: the key steers nothing
        Thread.sleep(300);
        Frame over = paint();
        assertTrue(over.words.contains("GAME OVER :("));
        // The ball did not move down after the key.
        assertTrue(over.y <= y);
        Frame stats = until("Statistic");
        assertTrue(stats.words.contains("- friend  saves=0"));
        for (String enemy : asList("- sniper    hits=", "- turbo     hits=", "- shadow   hits=",
                "- scorpion  hits=")) {
            assertTrue(enemy, stats.words.stream().anyMatch(w -> w.startsWith(enemy)));
        }
        set("scorpionHits", (byte) 20);
        assertEquals("the best killer's colour", 0xFA6E00, (int) paint().colors.get(5));
        press(FIRE);
        until("Balls attack");
    }

    @Test
    public void twentiethFriendWinsALevel() throws Exception {
        play();
        set("saves", (byte) 19); // nineteen friends take minutes
        meet("friend");
        assertTrue(paint().words.containsAll(asList("thanks!", "=20", "yes!!!")));
        press(FIRE);
        until("your level");
        Thread.sleep(200); // fire, the last key of the game, does not skip it
        assertTrue(paint().words.contains("master"));
        press(FIRE);
        until("Balls attack");
    }

    @Test
    public void levelRatingFollowsTheHits() throws Exception {
        press(PAUSE);
        set("screen", (byte) 5);
        List<String> ratings = asList("master", "professional", "normal", "beginer");
        // Each boundary is checked from both sides (5/6, 10/11, 15/16), with 19 as the highest.
        int[] hits = {5, 6, 10, 11, 15, 16, 19};
        String[] rating = {"master", "professional", "professional", "normal", "normal", "beginer",
                "beginer"};
        for (int i = 0; i < hits.length; i++) {
            set("hits", (byte) hits[i]);
            // A copy, since retainAll changes the list; exactly one rating word must remain.
            List<String> shown = new ArrayList<String>(paint().words);
            shown.retainAll(ratings);
            assertEquals("hits=" + hits[i], asList(rating[i]), shown);
        }
    }

    @Test
    public void scorpionStunsThePlayerForAWhile() throws Exception {
        Frame at = play();
        set("scorpionX", at.x);
        set("scorpionY", at.y - 10); // on the way of the ball, which goes on up
        // The ball is caught at its first frame below where it started.
        int y = until(f -> f.y > at.y).y; // thrown down
        Thread.sleep(300);
        assertTrue("the held key moves it", paint().y >= y);
        press(LEFT);
        Thread.sleep(300);
        assertTrue(paint().x >= at.x);
        // the sniper goes on pushing it right; once the stun is over, left moves it again
        for (int i = 0, x = at.x; i < 200; i++) {
            press(LEFT);
            Thread.sleep(50);
            Frame f = paint();
            if (f.x < x && f.words.contains("pause")) {
                return;
            }
            x = f.x;
        }
        fail("the stun never wore off");
    }
}
