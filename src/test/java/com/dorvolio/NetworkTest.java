/*
 * Checks the community screens from the main menu by reading the Form the service shows, then
 * leaves it with Phone.back, which should return the canvas to state 3. Methods run in name order:
 * the community test, then the points upload, then the recommendations.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The community service, with the stand-in server running on the manifest's port; 否 at start-up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
    @Test
    public void communityConnectsWhenNeededOpensOnceAndReturnsToTheMainMenu() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        // The first time the community is opened, the canvas stops at state 92; SOFT_LEFT answers
        // it, and the service is then connected.
        Phone.await(92);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.serviceScreen().startsWith("积分榜"));
        assertTrue(unnamed.NetService.isConnected());
        assertEquals(3, canvas.state);
        // After Phone.back the canvas is still at state 3.
        Phone.back();
        assertEquals(3, canvas.state);
    }

    @Test
    public void recommendationsShowTheServersList() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertTrue(Phone.serviceScreen().indexOf("象棋残局大全") >= 0);
        Phone.back();
        assertEquals(3, canvas.state);
    }

    @Test
    public void pointsUploadAfterAGameAndTheCommunityListsThem() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.SELECT);
        Phone.await(8);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(99);
        // Points are set directly to 40 before the game ends, so the upload carries a known value
        // that the community list must show as "player: 40".
        ChessCanvas.points = 40;
        Phone.endGame();
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(53);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(3);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        assertTrue(Phone.serviceScreen().indexOf("player: 40") >= 0);
        Phone.back();
    }
}
