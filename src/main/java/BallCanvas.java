/*
 * A MIDP game canvas. A ball steered with the direction keys picks menu balls on the title screen,
 * then in play rescues friend balls while dodging four enemy balls. A thread started by
 * startThread runs a 60 ms loop that applies the held key, moves the enemies and the friend during
 * play, and requests a repaint. paint both draws and applies collisions, scoring and screen
 * changes, so the rules advance once per painted frame. The screen field selects the title (1),
 * info (2), play (3), statistics (4) or win (5) view.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BallCanvas extends Canvas implements Runnable {

    /**
     * Top-left corners of the 15-pixel balls in canvas pixels, plus the last raw key code; it
     * stays set after the key is released because only keyPressed, the stun and the win transition
     * change it.
     */
    private int playerX, playerY, turboX, turboY, sniperX, sniperY, scorpionX, scorpionY,
            shadowX, shadowY, friendX, friendY, keyCode;
    /**
     * hits ends play at 20 and saves wins at 20; endTimer counts frames on the end banners,
     * stunTimer counts loop ticks of a stun, blinkFrame drives the shadow's gray, and the four
     * per-enemy counters feed the statistics screen.
     */
    private byte hits, saves, endTimer, screen, stunTimer, blinkFrame, sniperHits,
            turboHits, shadowHits, scorpionHits;
    /**
     * overrun is set once the friend drifts past x 225 and forces game over on the next paint;
     * stunned blanks key input.
     */
    private boolean playerHit, running, overrun, stunned;
    /**
     * Animation counters for the title ball brightness and the bouncing balls on the statistics
     * and win screens.
     */
    private short titleShade, statsScroll, levelScroll;
    private Random rng;
    private Thread thread;
    /**
     * Owning MIDlet, used to restart through startApp and to quit through destroyApp.
     */
    private Mat midlet;

    /**
     * The title screen reuses the turbo, sniper and friend positions as the Info, Exit and Start
     * menu balls, so these starting values place the menu.
     */
    BallCanvas(Mat mat) {
        midlet = mat;
        playerX = 120;
        playerY = 200;
        turboX = 40;
        turboY = 220;
        sniperX = 192;
        sniperY = 200;
        scorpionX = 60;
        shadowX = 50;
        friendX = 100;
        friendY = 140;
        screen = 1;
        playerHit = false;
        running = true;
        overrun = false;
        stunned = false;
        statsScroll = 210;
        levelScroll = 140;
        rng = new Random();
        // Full-screen mode gives the 240x320 area that the background fill covers.
        setFullScreenMode(true);
    }

    /**
     * Each call starts a new thread; run loops only while its own thread is the one stored here,
     * so an older loop ends after its current tick.
     */
    public final void startThread() {
        (thread = new Thread(this)).start();
    }

    @Override
    public final void run() {
        while (running && thread == Thread.currentThread()) {
            // A stun lasts 60 ticks, roughly 3.6 seconds at 60 ms each, and clears the held key
            // every tick so the player cannot move.
            if (stunned) {
                keyCode = 0;
                stunTimer++;
                if (stunTimer == 60) {
                    stunTimer = 0;
                    stunned = false;
                }
            }
            // raw key codes of the direction keys
            if (keyCode == -3) {
                // The player moves 2 pixels per tick while a key is held; for example -3 held for
                // 10 ticks moves it 20 pixels left.
                playerX -= 2;
            }
            if (keyCode == -4) {
                playerX += 2;
            }
            if (keyCode == -1) {
                playerY -= 2;
            }
            if (keyCode == -2) {
                playerY += 2;
            }
            // Enemies and the friend move only during play; on the title screen the menu balls
            // stay where they are.
            if (screen == 3) {
                blinkFrame++;
                // Turbo moves 10 pixels a tick and re-enters from x -50 at a random height of 20
                // to 199.
                turboX += 10;
                if (turboX > 270) {
                    turboX = -50;
                    turboY = rng.nextInt(180) + 20;
                }
                sniperX += 5;
                if (sniperX > 280) {
                    sniperX = -40;
                    // The sniper re-enters on the player's current row.
                    sniperY = playerY;
                }
                // Scorpion and shadow fall 5 pixels a tick and re-enter at a random x of 20 to
                // 219.
                scorpionY += 5;
                if (scorpionY > 300) {
                    scorpionY = -60;
                    scorpionX = rng.nextInt(200) + 20;
                }
                shadowY += 5;
                if (shadowY > 220) {
                    shadowY = -20;
                    shadowX = rng.nextInt(200) + 20;
                }

                // The friend drifts right one pixel per tick; a rescue resets it to -300, so it
                // takes 525 ticks to reach 225 and lose the game.
                friendX++;
                if (friendX > 225) {
                    overrun = true;
                }
            }
            // repaint only queues a paint, so the collision logic in paint runs when the system
            // paints, not inside this loop.
            repaint();
            try {
                // 60 ms per tick gives roughly 16 updates per second.
                Thread.sleep(60L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The screen blocks are tested in order 1 to 5, so a block that switches to a higher screen
     * lets that screen run in the same call.
     */
    @Override
    public final void paint(Graphics graphics) {
        if (screen == 1) {
            // Brightness climbs by 2 from 0; at 200 it steps back to 198, so it then alternates
            // between 198 and 200.
            titleShade += 2;
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(180, 180, 180);
            graphics.drawString("Balls attack", 75, 50, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(titleShade, titleShade, titleShade);
            if (titleShade == 200) {
                titleShade -= 2;
            }
            graphics.fillArc(playerX, playerY, 15, 15, 45, 360);

            graphics.drawString("Start", friendX + 15, friendY - 25, Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(friendX, friendY, 15, 15, 45, 360);
            // Overlap within 12 pixels each way with the Start ball begins play; the friend is
            // sent to x -300 so it drifts in from off screen.
            if (friendY > playerY - 12 && friendY < playerY + 12
                    && friendX > playerX - 12 && friendX < playerX + 12) {
                friendX = -300;
                titleShade = 0;
                screen = 3;
            }

            graphics.drawString("Info", turboX - 20, turboY - 25, Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(turboX, turboY, 15, 15, 45, 360);
            // Info and Exit use a 10-pixel vertical window instead of 12.
            if (turboY > playerY - 10 && turboY < playerY + 10
                    && turboX > playerX - 12 && turboX < playerX + 12) {
                titleShade = 0;
                screen = 2;
            }

            graphics.drawString("Exit", sniperX - 10, sniperY - 25, Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(sniperX, sniperY, 15, 15, 45, 360);
            if (sniperY > playerY - 10 && sniperY < playerY + 10
                    && sniperX > playerX - 12 && sniperX < playerX + 12) {
                // The loop is stopped before the MIDlet is asked to quit.
                running = false;
                midlet.destroyApp(true);
            }
        }

        if (screen == 2) {
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(180, 180, 180);
            graphics.drawString("back", 105, 295, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawString("Спаси 20 своих друзей,", 5, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("не дай злым мячикам врагам", 5, 20, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("одолеть тебя,мячики-враги", 5, 40, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("обладают своими уникальными", 5, 60, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("способноместями,осторожней!", 5, 80, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("name      ability", 45, 100, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 200, 0);
            graphics.fillArc(10, 120, 15, 15, 45, 360);
            graphics.drawString("- sniper     Меткий", 30, 120, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(200, 200, 0);
            graphics.fillArc(10, 150, 15, 15, 45, 360);
            graphics.drawString("- turbo      Быстрый", 30, 150, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(100, 100, 100);
            graphics.fillArc(10, 180, 15, 15, 45, 360);
            graphics.drawString("- shadow   Скрытный", 30, 180, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(250, 110, 0);
            graphics.fillArc(10, 210, 15, 15, 45, 360);
            graphics.drawString("- scorpion  Парализует", 30, 210, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Помощь автору:R123456789012", 2, 270, Graphics.TOP | Graphics.LEFT);
            // Key code -5 calls startApp, which shows a fresh canvas at the title screen.
            if (keyCode == -5) {
                midlet.startApp();
            }
        }

        if (screen == 3) {

            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(180, 180, 180);
            // A rescue counts a save and respawns the friend at x -300 on a random row of 30 to
            // 209.
            if (friendY > playerY - 12 && friendY < playerY + 12
                    && friendX > playerX - 12 && friendX < playerX + 12) {
                graphics.drawString("thanks!", friendX - 20, friendY - 30,
                        Graphics.TOP | Graphics.LEFT);
                friendX = -300;
                saves++;
                friendY = rng.nextInt(180) + 30;
            }

            // Each enemy hit adds to hits and to that enemy's counter, flags the red flash, pushes
            // the player 20 pixels and knocks the enemy back so the same overlap is not counted on
            // the next frame.
            if (sniperY > playerY - 10 && sniperY < playerY + 10
                    && sniperX > playerX - 12 && sniperX < playerX + 12) {
                graphics.drawString("fuck!", playerX - 50, playerY - 20,
                        Graphics.TOP | Graphics.LEFT);
                sniperX -= 80;
                hits++;
                playerX += 20;
                playerHit = true;
                sniperHits++;
            }

            if (turboY > playerY - 10 && turboY < playerY + 10
                    && turboX > playerX - 12 && turboX < playerX + 12) {
                graphics.drawString("fuck!", playerX - 50, playerY - 20,
                        Graphics.TOP | Graphics.LEFT);
                // Turbo is pushed back 180 because it advances 10 pixels a tick.
                turboX -= 180;
                hits++;
                playerX += 20;
                playerHit = true;
                turboHits++;
            }

            // The scorpion's window is 10 wide and 12 tall, and a hit also stuns the player.
            if (scorpionX > playerX - 10 && scorpionX < playerX + 10
                    && scorpionY > playerY - 12 && scorpionY < playerY + 12) {
                graphics.drawString("fuck!", playerX - 50, playerY - 20,
                        Graphics.TOP | Graphics.LEFT);
                // Moving back 500, for example from y 200 to -300, keeps it off screen for about
                // 100 ticks at 5 pixels each.
                scorpionY -= 500;
                hits++;
                playerY += 20;
                playerHit = true;
                stunned = true;
                scorpionHits++;
            }

            if (shadowX > playerX - 12 && shadowX < playerX + 12
                    && shadowY > playerY - 12 && shadowY < playerY + 12) {
                graphics.drawString("fuck!", playerX - 50, playerY - 20,
                        Graphics.TOP | Graphics.LEFT);
                shadowY -= 80;
                hits++;
                playerY += 20;
                playerHit = true;
                shadowHits++;
            }

            graphics.drawRect(5, 5, 230, 240);

            graphics.fillArc(playerX, playerY, 15, 15, 45, 360);

            // blinkFrame climbs by one per tick and is reset here at 40, so the shadow is drawn in
            // a gray of 0 to 40.
            graphics.setColor(blinkFrame, blinkFrame, blinkFrame);
            if (blinkFrame >= 40) {
                blinkFrame = 0;
            }
            graphics.fillArc(shadowX, shadowY, 15, 15, 45, 360);

            graphics.setColor(200, 200, 0);
            graphics.fillArc(turboX, turboY, 15, 15, 45, 360);

            graphics.setColor(0, 200, 0);
            graphics.fillArc(sniperX, sniperY, 15, 15, 45, 360);

            graphics.setColor(250, 110, 0);
            graphics.fillArc(scorpionX, scorpionY, 15, 15, 45, 360);
            graphics.setColor(180, 180, 180);
            graphics.fillArc(friendX, friendY, 15, 15, 45, 360);

            // The red overlay shows a hit for one frame only.
            if (playerHit) {
                graphics.setColor(255, 0, 0);
                graphics.fillArc(playerX, playerY, 15, 15, 45, 360);
                playerHit = false;
            }

            // Outside the play box the player is drawn red and hits grows by one every painted
            // frame it stays there.
            if (playerX < 6 | playerX > 230 | playerY < 6 | playerY > 240) {
                graphics.setColor(250, 0, 0);
                graphics.fillArc(playerX, playerY, 15, 15, 45, 360);
                hits++;
            }

            // overrun pins hits at 20 each frame, which sets off the game-over block below.
            if (overrun) {
                graphics.drawString("Aaa!!!", friendX - 45, friendY - 20,
                        Graphics.TOP | Graphics.LEFT);
                hits = 20;
            }

            graphics.drawString("hits=" + hits, 10, 10, Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(10, 225, 15, 15, 45, 360);
            graphics.drawString("=" + saves, 27, 222, Graphics.TOP | Graphics.LEFT);

            // After 20 saves the banner shows for 35 frames, then playerX is set to -80 to start
            // the level-name scroll and the held key is cleared before screen 5.
            if (saves == 20) {
                graphics.drawString("yes!!!", playerX - 45, playerY - 20,
                        Graphics.TOP | Graphics.LEFT);
                endTimer++;
                if (endTimer == 35) {
                    playerX = -80;
                    keyCode = 0;
                    screen = 5;
                }
            }

            // Game over pins hits at 20 and keeps the player stunned, then after 70 frames on the
            // banner switches to statistics.
            if (hits > 19) {
                graphics.drawString("GAME OVER :(", 65, 60, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("Aaa!!!", playerX - 45, playerY - 20, Graphics.TOP | Graphics.LEFT);
                hits = 20;
                stunned = true;
                endTimer++;
                if (endTimer == 70) {
                    stunned = false;
                    screen = 4;
                }
            }

            graphics.drawRect(5, 280, 230, 30);
            graphics.drawString("pause", 10, 285, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("start", 100, 285, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("exit", 195, 285, Graphics.TOP | Graphics.LEFT);
        }

        if (screen == 4) {
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(180, 180, 180);
            graphics.drawString("Statistic", 85, 20,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString("back", 105, 295,
                    Graphics.TOP | Graphics.LEFT);
            graphics.fillArc(10, 70, 15, 15, 45, 360);
            graphics.drawString("- friend  saves=" + saves,
                    30, 70, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 200, 0);
            graphics.fillArc(10, 100, 15, 15, 45, 360);
            graphics.drawString("- sniper    hits=" + sniperHits, 30, 100,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(200, 200, 0);
            graphics.fillArc(10, 130, 15, 15, 45, 360);
            graphics.drawString("- turbo     hits=" + turboHits, 30, 130,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(100, 100, 100);
            graphics.fillArc(10, 160, 15, 15, 45, 360);
            graphics.drawString("- shadow   hits=" + shadowHits, 30, 160,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(250, 110, 0);
            graphics.fillArc(10, 190, 15, 15, 45, 360);
            graphics.drawString("- scorpion  hits=" + scorpionHits, 30, 190,
                    Graphics.TOP | Graphics.LEFT);
            // The ball below takes the color of the enemy with strictly the most hits; on a tie no
            // check matches and it stays color 0.
            graphics.setColor(0);
            if (sniperHits > turboHits & sniperHits > shadowHits & sniperHits > scorpionHits) {
                graphics.setColor(0, 200, 0);
            }
            if (turboHits > sniperHits & turboHits > shadowHits & turboHits > scorpionHits) {
                graphics.setColor(200, 200, 0);
            }
            if (shadowHits > sniperHits & shadowHits > turboHits & shadowHits > scorpionHits) {
                graphics.setColor(100, 100, 100);
            }
            if (scorpionHits > sniperHits & scorpionHits > turboHits & scorpionHits > shadowHits) {
                graphics.setColor(250, 110, 0);
            }
            // The ball moves down 4 pixels a frame from 210 and jumps back once it passes 240.
            statsScroll += 4;
            graphics.fillArc(110, statsScroll, 15, 15, 45, 360);
            if (statsScroll > 240) {
                statsScroll = 210;
            }
            graphics.drawString("Best killer -", 10, 240, Graphics.TOP | Graphics.LEFT);
            // Key code -5 restarts through startApp.
            if (keyCode == -5) {
                midlet.startApp();
            }
        }

        if (screen == 5) {
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(180, 180, 180);
            graphics.drawString("hey! you save friends :)", 30, 20, Graphics.TOP | Graphics.LEFT);
            // Starting at 140, the first frame reaches 144, resets to 105 and shows thanks; it
            // then climbs 4 a frame and resets again each time it passes 140, for example at 141.
            levelScroll += 4;
            if (levelScroll > 140) {
                levelScroll = 105;
                graphics.drawString("thanks!", 30, 75, Graphics.TOP | Graphics.LEFT);
            }
            graphics.fillArc(40, levelScroll, 15, 15, 45, 360);
            graphics.drawLine(10, 152, 85, 152);
            graphics.drawString("back", 105, 295, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("your level", 80, 185, Graphics.TOP | Graphics.LEFT);
            // playerX is reused to scroll the level name, wrapping from past 250 to -80.
            playerX += 3;
            if (playerX > 250) {
                playerX = -80;
            }
            // Grades by hits: 16 to 19 beginer, 11 to 15 normal, 6 to 10 professional, 5 or fewer
            // master; 20 or more draws none.
            if (hits > 15 & hits < 20) {
                graphics.drawString("beginer", playerX, 230, Graphics.TOP | Graphics.LEFT);
            }
            if (hits > 10 & hits < 16) {
                graphics.drawString("normal", playerX, 230, Graphics.TOP | Graphics.LEFT);
            }
            if (hits > 5 & hits < 11) {
                graphics.drawString("professional", playerX, 230, Graphics.TOP | Graphics.LEFT);
            }
            if (hits < 6) {
                graphics.drawString("master", playerX, 230, Graphics.TOP | Graphics.LEFT);
            }
            // Key code -5 restarts through startApp.
            if (keyCode == -5) {
                midlet.startApp();
            }
        }
    }

    /**
     * Key code -6 stops the loop, and while stopped -5 sets running again and starts a new thread;
     * -7 quits. -5 is also stored, so it still restarts on screens 2, 4 and 5.
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (!running) {
            switch (keyCode) {
                case -5:
                    running = true;
                    startThread();
                    break;
            }
        }
        switch (keyCode) {
            case -6:
                running = false;
                break;
        }
        switch (keyCode) {
            case -7:
                midlet.destroyApp(true);
                break;
        }
        // Storing after the switches lets run and paint see the latest key, and a stun blanks it.
        this.keyCode = keyCode;
        if (stunned) {
            this.keyCode = 0;
        }
    }
}
