/*
 * Unit checks of the building blocks: the two-ended Tape ring, the touch slots of ContactsTape,
 * the Factory's pixel hit tests for boxes and petal shapes, and findNewPoint's choice of a free
 * cell. The hit-test and point checks run on a full GameDriver, so scale and offsets come from a
 * laid-out screen.
 */
package com.jalverex.android.tapeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void tapeIsARingWithTwoEnds() {
        // With capacity 3, both takes on an empty tape give null, and putting null is refused.
        MainActivity.Tape tape = new MainActivity.Tape(3);
        assertNull(tape.takeFirst());
        assertNull(tape.takeLast());
        assertFalse(tape.putLast(null));
        assertTrue(tape.putLast(1));
        assertTrue(tape.putLast(2));
        // the head steps back across the start of the array
        assertTrue(tape.putFirst(0));
        // Contents are now 0, 1, 2, so both put ends refuse. get past the item count gives null,
        // and set works only for indexes below the count.
        assertTrue(tape.isFull());
        assertFalse(tape.putLast(3));
        assertFalse(tape.putFirst(3));
        assertEquals(0, tape.get(0));
        assertEquals(2, tape.get(2));
        assertNull(tape.get(3));
        assertTrue(tape.set(9, 1));
        assertFalse(tape.set(9, 3));
        assertEquals(9, tape.get(1));

        // Taking both ends of 0, 9, 2 leaves 9. Adding 4 and 5 then gives 9, 4, 5, read in order
        // at indexes 0 to 2.
        assertEquals(2, tape.takeLast());
        assertEquals(0, tape.takeFirst());
        // the tail wraps too
        assertTrue(tape.putLast(4));
        assertTrue(tape.putLast(5));
        assertEquals(9, tape.get(0));
        assertEquals(5, tape.get(2));
        assertEquals(5, tape.takeLast());
        assertEquals(9, tape.takeFirst());
        assertEquals(4, tape.takeFirst());
        assertTrue(tape.isClear());
        assertNull(tape.get(0));
    }

    @Test
    public void contactsTapeHoldsTwoClosedContactsAndKeepsTheLastSlotForAnOpenedOne() {
        // In a tape of 8, only two closed contacts are accepted, and opened ones are likewise
        // refused after two.
        MainActivity.ContactsTape tape = new MainActivity.ContactsTape(8);
        assertTrue(tape.putClosedContact(1, 1, 10));
        assertTrue(tape.putClosedContact(2, 2, 11));
        assertFalse(tape.putClosedContact(3, 3, 12));
        assertTrue(tape.putOpenedContact(2, 2, 11));
        assertTrue(tape.putOpenedContact(1, 1, 10));
        assertFalse(tape.putOpenedContact(1, 1, 10));

        // Contacts come out in the order they went in. Closed ones are indexed 0 and 1 by arrival,
        // and the tape is empty after four takes.
        MainActivity.Contact contact = tape.take();
        assertEquals(MainActivity.Contact.CLOSED, contact.state);
        assertEquals(0, contact.index);
        assertEquals(10, contact.id);
        assertEquals(1, tape.take().index);
        // an opened contact takes the index of the last closed one
        contact = tape.take();
        assertEquals(MainActivity.Contact.OPENED, contact.state);
        assertEquals(1, contact.index);
        assertEquals(11, contact.id);
        assertEquals(0, tape.take().index);
        assertNull(tape.take());

        // In a tape of 2, one closed contact fills the space it allows, leaving the last slot for
        // a single opened one.
        MainActivity.ContactsTape small = new MainActivity.ContactsTape(2);
        assertTrue(small.putClosedContact(1, 1, 1));
        assertFalse(small.putClosedContact(2, 2, 2));
        assertTrue(small.putOpenedContact(2, 2, 2));
        assertFalse(small.putOpenedContact(1, 1, 1));
    }

    @Test
    public void checkAreaLeavesOutItsEdgesAndAPetalSensesOnlyItsShape() {
        GameDriver d = new GameDriver();
        d.startGame();
        MainActivity.MainSurfaceView.Factory factory = d.view.factory;
        // Areas start at cell (4, 5) and are 2 cells across. The exact pixel of the left edge is
        // outside and one pixel in is inside. The right edge at column 6 is outside, as is the
        // bottom edge at row 7 in the two-size form.
        assertFalse(factory.checkArea(d.pixelX(4), d.pixelY(5) + 1, 4, 5, 2));
        assertTrue(factory.checkArea(d.pixelX(4) + 1, d.pixelY(5) + 1, 4, 5, 2));
        assertFalse(factory.checkArea(d.pixelX(6), d.pixelY(6), 4, 5, 2));
        assertTrue(factory.checkArea(d.pixelX(6) - 1, d.pixelY(6), 4, 5, 2, 2));
        assertFalse(factory.checkArea(d.pixelX(6) - 1, d.pixelY(7), 4, 5, 2, 2));

        MainActivity.ComplexForm up = d.game.controllerSensorsPetalForms[d.game.UP];
        // A point 3.5 cells across and 1 down lies inside the UP petal's shape.
        assertTrue(factory.senseComplexFormArea(d.pixelX(up.x + 3.5f), d.pixelY(up.y + 1), up));
        // the petal narrows to its tip: the lower corners of its box are not part of it
        assertFalse(factory.senseComplexFormArea(d.pixelX(up.x + 0.3f), d.pixelY(up.y + up.height - 0.3f), up));
        assertFalse(factory.senseComplexFormArea(d.pixelX(up.x + up.width - 0.3f), d.pixelY(up.y + up.height - 0.3f), up));
        // A point one cell left of the petal's box is outside as well.
        assertFalse(factory.senseComplexFormArea(d.pixelX(up.x - 1), d.pixelY(up.y + 1), up));
    }

    @Test
    public void newPointIsNeverPlacedOnTheActor() {
        GameDriver d = new GameDriver();
        MainActivity.MainSurfaceView.TapePlayerGame game = d.game;
        // A fixed seed makes the random picks repeat across runs.
        game.random = new Random(1);
        game.gameActorXTape.clean();
        game.gameActorYTape.clean();
        // the actor covers every cell but (4, 6)
        for (int y = 0; y < game.gameSceneHeight; y++) {
            for (int x = 0; x < game.gameSceneWidth; x++) {
                if (x == 4 && y == 6) continue;
                game.gameActorXTape.putLast(x);
                game.gameActorYTape.putLast(y);
            }
        }
        // The length is set to the filled tape count, so findNewPoint weighs the whole body.
        // Twenty draws must all land on the one free cell.
        game.gameActorLength = game.gameActorXTape.itemsAmount;
        for (int i = 0; i < 20; i++) {
            game.findNewPoint();
            assertEquals(4, game.gamePointX);
            assertEquals(6, game.gamePointY);
        }
    }
}
