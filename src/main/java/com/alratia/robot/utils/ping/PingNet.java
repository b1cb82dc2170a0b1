/*
 * Runs the system ping command with the entity's count and timeout, and reads its output line by
 * line with stderr merged in. Each line is appended to the entity's buffer, and the last matching
 * time value is kept as pingTime. The result is true only when the process exits with 0 and a time
 * was found.
 */
package com.alratia.robot.utils.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the system ping and reads the round-trip time from its output. */
public class PingNet {
    /**
     * Matches "time=12.3" or "time<1" and captures only digits and dots, so a unit such as " ms"
     * is not part of the value.
     */
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+)");

    public static PingNetEntity ping(PingNetEntity entity) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(entity.getPingCount()),
                    "-w", String.valueOf(entity.getTimeOut()), entity.getIp())
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    entity.getResultBuffer().append(line).append('\n');
                    Matcher matcher = TIME.matcher(line);
                    if (matcher.find()) {
                        // Each reply overwrites the previous value, so the last reply's time
                        // remains.
                        entity.setPingTime(matcher.group(1));
                    }
                }
            }
            entity.setResult(process.waitFor() == 0 && entity.getPingTime() != null);
        } catch (Exception e) {
            // Any exception clears the time and marks failure; lines already appended stay in the
            // buffer.
            entity.setPingTime(null);
            entity.setResult(false);
        }
        return entity;
    }
}
