package se.torrolia.attendant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.BasicConfigurator;

import se.torrolia.attendant.spi.AttendantNotifierState;
import se.torrolia.attendant.spi.PosState;
import se.torrolia.attendant.spi.event.AttendantNotifierEvent;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.sco.lighttower.ConsoleLightTower;
import se.torrolia.sco.lighttower.LightStrategy;

/**
 * Stand-in for the checkout's attendant host: drives a console light tower through its life and
 * feeds it states and events read from standard input, one line each. The line "event" is an
 * event; any other line is a POS state followed by any of the words requested, attended, abuse.
 */
public class AttendantHost {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        ConsoleLightTower tower = new ConsoleLightTower();
        tower.setLightStrategy(LightStrategy.valueOf(args.length > 0 ? args[0] : "MULTIPLE_LIGHT"));
        System.out.println(tower.getScoStateAttendantNotifierName());
        tower.onScoStateAttendantNotifierCreated();
        tower.onScoStateAttendantNotifierAllAdaptersCreated();
        tower.onScoStateAttendantNotifierOpened();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words.length == 1 && words[0].equals("event")) {
                    tower.onEvent(new AttendantNotifierEvent());
                } else {
                    PosState posState = PosState.valueOf(words[0]);
                    List<String> flags = Arrays.asList(words).subList(1, words.length);
                    for (String flag : flags) {
                        if (!flag.matches("requested|attended|abuse")) {
                            throw new IllegalArgumentException("Unknown word " + flag);
                        }
                    }
                    tower.setState(new AttendantNotifierState(posState, flags.contains("requested"),
                            flags.contains("attended"), flags.contains("abuse")));
                }
            } catch (IllegalArgumentException e) {
                System.err.println("Skipped \"" + line + "\": " + e.getMessage());
            } catch (AttendantException e) {
                System.err.println("Tower refused: " + e.getMessage());
            }
        }
        tower.onScoStateAttendantNotifierClosed();
        // The tower's worker threads never end by themselves.
        System.exit(0);
    }
}
