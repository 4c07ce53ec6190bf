/*
 * The start command's entry: boots the app in its host stand-in (GameHost) and plays the calls
 * file that -Dcalls names, one line at a time.
 */
package com.unityplugin.host;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class PlayCalls extends GameHost {
    @Test
    public void play() throws Exception {
        start(true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                step(line.trim());
            }
        }
    }
}
