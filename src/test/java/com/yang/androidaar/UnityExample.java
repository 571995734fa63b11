package com.yang.androidaar;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start: plays Unity's part for the calls in a calls file (-Dcalls=FILE; one
 * "Method argument" a line, # for a comment), calling each public method of MainActivity by name
 * as Unity does, and prints every message Unity receives. Not one of the tests.
 */
public class UnityExample extends UnityTestBase {
    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.split(" ", 2);
            System.out.println("Unity calls " + line);
            MainActivity.class.getMethod(call[0], String.class).invoke(activity, call.length > 1 ? call[1] : "");
            // lets the main looper run until no message has come for a second
            int seen = -1;
            for (int quiet = 0; quiet < 10; ) {
                idle();
                Thread.sleep(100);
                quiet = UnityPlayer.Messages.size() == seen ? quiet + 1 : 0;
                seen = UnityPlayer.Messages.size();
            }
        }
    }
}
