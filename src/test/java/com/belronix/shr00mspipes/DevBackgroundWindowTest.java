package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A development run started with -Dshr00mspipes.devbackground=x,y, on a real (hidden) GLFW window. */
class DevBackgroundWindowTest {
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void load() {
        // GLFW needs a display; CI always provides one (.ci/run starts Xvfb), elsewhere the test waits for one.
        assumeTrue(System.getenv("DISPLAY") != null || System.getenv("CI") != null, "no display");
        System.setProperty("shr00mspipes.devbackground", " 120 , 80");
        TestWorld.load();
    }

    @Test
    void movesTheWindowStopsPausingAndReleasesTheMouse() {
        new TestWorld();
        MC.setScreen(null);
        assertTrue(MC.mouseHandler.isMouseGrabbed());
        MC.tick();
        assertFalse(MC.options.pauseOnLostFocus);
        assertFalse(MC.mouseHandler.isMouseGrabbed());
        int[] x = new int[1];
        int[] y = new int[1];
        GLFW.glfwGetWindowPos(MC.getWindow().getWindow(), x, y);
        assertEquals(120, x[0]);
        assertEquals(80, y[0]);
    }
}
