/*
 * Tests the care rooms through the screen. Each test stores Health, Hunger and Dirty with stats,
 * opens the game and taps a room's icon. It lets 40 ms frames pass, then checks the stored level,
 * the scene the screen shows and the sounds the pool played. A care item raises its stat bit by
 * bit over the following frames. Items are refused once the stat is above 97.
 */
package com.appspot.feedcontent.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class CareTest extends GameScreen {

	@Test
	public void foodRaisesHungerOverTheNextFramesWithItsAnimationAndSound() {
		// Hunger 10 is the only stat under 20, so the game opens in the kitchen.
		stats(50, 10, 50);
		open();
		assertEquals(Scene.KITCHEN, scene());
		tap(STEAK);
		// After one frame Hunger is already 11, so the raise is stored step by step rather than at
		// the end.
		frames(1);
		assertEquals(11, prefs.getInt("Hunger", 0));
		frames(60);
		// After 61 frames the steak has raised Hunger from 10 to 40, which is 30.
		assertEquals(40, prefs.getInt("Hunger", 0));
		assertTrue(played(R.raw.chain));
		assertTrue(played(R.raw.eat));
		tap(FISH);
		frames(3);
		assertEquals(Scene.FISH, scene());
		frames(60);
		// The fish adds 20 (40 to 60), and the beer below adds 10 (60 to 70).
		assertEquals(60, prefs.getInt("Hunger", 0));
		tap(BEER);
		frames(3);
		assertEquals(Scene.BEER, scene());
		assertTrue(played(R.raw.drink1));
		frames(60);
		assertEquals(70, prefs.getInt("Hunger", 0));
	}

	@Test
	public void foodIsRefusedAbove97() {
		// Hunger 98 is above 97, so the fish is refused, the no sound plays and the eating chain
		// never starts.
		stats(50, 98, 50);
		open();
		go(FOOD);
		tap(FISH);
		frames(30);
		assertEquals(98, prefs.getInt("Hunger", 0));
		assertEquals(Scene.KITCHEN, scene());
		assertTrue(played(R.raw.no1));
		assertFalse(played(R.raw.chain));
	}

	@Test
	public void theNeedleRaisesHealthBy30() {
		// Health 5 opens the ill pharmacy; the needle's 30 takes it to 35 and the room turns back
		// to the healthy pharmacy.
		stats(5, 50, 50);
		open();
		assertEquals(Scene.PHARMACY_ILL, scene());
		tap(NEEDLE);
		frames(40);
		assertEquals(35, prefs.getInt("Health", 0));
		assertTrue(played(R.raw.apteka));
		assertTrue(played(R.raw.ill));
		assertEquals(Scene.PHARMACY, scene());
	}

	@Test
	public void theNeedleIsRefusedAt98() {
		stats(98, 50, 50);
		open();
		go(LIFE);
		tap(NEEDLE);
		frames(40);
		assertEquals(98, prefs.getInt("Health", 0));
		assertTrue(played(R.raw.no1));
	}

	@Test
	public void dropsAndTheWcRaiseTheDirtyLevel() {
		// The drops add 20 (5 to 25) and clean the toilet; the WC then adds 10 (25 to 35).
		stats(50, 50, 5);
		open();
		assertEquals(Scene.TOILET_DIRTY, scene());
		tap(DROPS);
		frames(100);
		assertEquals(25, prefs.getInt("Dirty", 0));
		assertTrue(played(R.raw.washing));
		assertEquals(Scene.TOILET, scene());
		tap(WC);
		frames(3);
		assertEquals(Scene.WC, scene());
		frames(60);
		assertEquals(35, prefs.getInt("Dirty", 0));
		assertTrue(played(R.raw.fart));
	}

	@Test
	public void theLampPutsThePetToSleepAndWakesIt() {
		stats(50, 50, 50);
		open();
		go(LEFT);
		assertEquals(Scene.BEDROOM, scene());
		tap(LAMP);
		frames(2);
		assertTrue(prefs.getBoolean("Sleeps", false));
		assertEquals(Scene.ASLEEP, scene());
		// A sleeping pet stays in the bedroom, and the alarm leaves its stats alone.
		go(RIGHT);
		assertEquals(Scene.ASLEEP, scene());
		// The alarm's broadcast goes to UpdateService, and idle runs it; Health still reading 50
		// shows that a sleeping pet loses nothing.
		app.sendBroadcast(new Intent(app, UpdateService.class));
		idle();
		assertEquals(50, prefs.getInt("Health", 0));
		tap(LAMP);
		frames(2);
		assertFalse(prefs.getBoolean("Sleeps", true));
		assertEquals(Scene.BEDROOM, scene());
		go(RIGHT);
		assertEquals(Scene.LIVING_ROOM, scene());
	}
}
