/*
 * Tests A/B testing through the launcher activity the way native code uses it: configure keys,
 * load a JSON description of projects, read variables by name and send events. Server answers are
 * seeded through StandInInsightsServer and show up only after idle(), so each test reads values
 * both before and after.
 */
package com.EvnoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.EvnoLin.Donuts.DonutsActivity;
import com.amazon.insights.StandInInsightsServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** A/B testing as native code drives it: configure, load projects, read variables, send events. */
public class ABTestingTest extends GameTestCase {

	/**
	 * Two projects, shop and levels, each a list of variables with a name, a type and a default;
	 * mode uses the type enum, and bonus is declared only under levels.
	 */
	private static final String PROJECTS = "{\"shop\": ["
			+ "{\"name\": \"banner\", \"type\": \"string\", \"default\": \"plain\"},"
			+ "{\"name\": \"price\", \"type\": \"double\", \"default\": 1.5},"
			+ "{\"name\": \"mode\", \"type\": \"enum\", \"default\": \"easy\"}],"
			+ "\"levels\": ["
			+ "{\"name\": \"lives\", \"type\": \"int\", \"default\": 3},"
			+ "{\"name\": \"hints\", \"type\": \"bool\", \"default\": false},"
			+ "{\"name\": \"bonus\", \"type\": \"int\", \"default\": 10}]}";

	@Test
	public void loadABProjectsAnswersDefaultsAtOnceThenServerValues() {
		DonutsActivity game = launch().get();
		game.configABTesting("public", "private");
		StandInInsightsServer.assign("shop", "banner", "gold");
		StandInInsightsServer.assign("shop", "price", 0.99);
		StandInInsightsServer.assign("shop", "mode", "hard");
		// bonus is assigned under shop, while PROJECTS declares it under levels, so it is expected
		// to keep its default of 10.
		StandInInsightsServer.assign("shop", "bonus", 99);
		StandInInsightsServer.assign("levels", "lives", 5);
		StandInInsightsServer.assign("levels", "hints", true);

		// Right after loading, before the server has answered, every getter returns the declared
		// default.
		game.loadABProjects(PROJECTS);
		assertEquals("plain", game.getString("banner"));
		assertEquals(1.5, game.getDouble("price"), 0);
		assertEquals("easy", game.getString("mode"));
		assertEquals(3, game.getInt("lives"));
		assertFalse(game.getBool("hints"));

		idle();
		assertEquals("gold", game.getString("banner"));
		assertEquals(0.99, game.getDouble("price"), 0);
		assertEquals("a type it doesn't know keeps its default", "easy", game.getString("mode"));
		assertEquals(5, game.getInt("lives"));
		assertTrue(game.getBool("hints"));
		assertEquals("assigned only in another project", 10, game.getInt("bonus"));
	}

	@Test
	public void loadABProjectsAgainDropsTheEarlierProjects() {
		DonutsActivity game = launch().get();
		game.configABTesting("public", "private");
		game.loadABProjects(PROJECTS);
		idle();

		// Loading a second description replaces the first: lives takes its new default of 4, and
		// banner, known only to the dropped shop project, reads as null.
		game.loadABProjects("{\"levels\": [{\"name\": \"lives\", \"type\": \"int\", \"default\": 4}]}");
		idle();
		assertEquals(4, game.getInt("lives"));
		assertNull(game.getString("banner"));
	}

	@Test
	public void configABTestingKeepsTheKeysOfTheFirstCall() {
		StandInInsightsServer.assign("shop", "banner", "gold");
		assertEquals("keys, then empty keys", "gold", bannerAfterConfiguring("public", "private", "", ""));
		assertEquals("empty keys, then keys", "plain", bannerAfterConfiguring("", "", "public", "private"));
	}

	/** The "banner" variable of a new launch configured twice, once the server has answered. */
	private static String bannerAfterConfiguring(String key, String privateKey, String laterKey, String laterPrivateKey) {
		DonutsActivity game = launch().get();
		game.configABTesting(key, privateKey);
		game.configABTesting(laterKey, laterPrivateKey);
		game.loadABProjects(PROJECTS);
		idle();
		return game.getString("banner");
	}

	@Test
	public void sendEventReachesTheServerWhenFlushed() {
		DonutsActivity game = launch().get();
		game.configABTesting("public", "private");
		game.sendEvent("level_won");
		game.sendEvent("shop_opened");
		// Events are held until flushEvents, which submits them in the order they were sent.
		assertEquals(Collections.emptyList(), StandInInsightsServer.submittedEventNames());

		game.flushEvents();
		assertEquals(Arrays.asList("level_won", "shop_opened"), StandInInsightsServer.submittedEventNames());
	}
}
