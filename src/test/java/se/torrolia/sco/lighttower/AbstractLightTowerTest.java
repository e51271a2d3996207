/*
 * Checks AbstractLightTower from the host's side by giving it a RecordingLights in place of
 * hardware and comparing the recorded calls with what each light strategy should show. Each test
 * builds a tower the way the host does, then feeds it life-cycle calls, states and events. It then
 * waits for the calls, because they come from the tower's queued tasks rather than from inside
 * setState. The expected strings use RecordingLights' own format, so a change to that format must
 * be matched in the constants.
 */
package se.torrolia.sco.lighttower;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static se.torrolia.attendant.spi.PosState.ACTIVE;
import static se.torrolia.attendant.spi.PosState.CLOSED;
import static se.torrolia.attendant.spi.PosState.ERROR;
import static se.torrolia.attendant.spi.PosState.IDLE;
import static se.torrolia.attendant.spi.PosState.PAYMENT;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import se.torrolia.attendant.spi.AttendantNotifierState;
import se.torrolia.attendant.spi.PosState;
import se.torrolia.attendant.spi.event.AttendantNotifierEvent;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.sco.lighttower.logic.LightTowerTask;

public class AbstractLightTowerTest {

    /**
     * Each constant is one call as record writes it for the two-argument switchOn: the blink type,
     * then the colours as Arrays.toString prints them.
     */
    private static final String NONE = "on STEADY [NONE]";
    private static final String GREEN = "on STEADY [GREEN]";
    private static final String YELLOW = "on STEADY [YELLOW]";
    private static final String RED_PULSATING = "on PULSATING [RED]";
    private static final String ALL_ON = "on STEADY [RED, GREEN, YELLOW]";

    /** Records each call as a line; switchOn fails while failures is above zero. */
    private static final class RecordingLights implements Lights {
        /**
         * Tower task threads write these and the test thread reads them, hence a copy-on-write
         * list and volatile fields. This way await sees every recorded call, and the tower sees
         * every change the test makes to active or failures.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();
        volatile boolean active = true;
        volatile int failures;

        @Override
        public void switchOn(LightColor... colors) throws LightsException {
            // This overload records no blink type, so a string such as "on [RED, GREEN]" marks a
            // call that named none, as the green event blink does.
            record("on " + Arrays.toString(colors));
        }

        @Override
        public void switchOn(BlinkType blinkType, LightColor... colors) throws LightsException {
            record("on " + blinkType + " " + Arrays.toString(colors));
        }

        @Override
        public void switchOff() {
            // switchOff bypasses record, so failures never makes it throw and is never counted
            // down by it.
            calls.add("off");
        }

        @Override
        public boolean isActive() {
            return active;
        }

        private void record(String call) throws LightsException {
            // failures counts how many switchOn calls in a row throw; with 1, only the next call
            // fails, which is what the failed-task test needs.
            if (failures > 0) {
                failures--;
                throw new LightsException("broken lamp");
            }
            calls.add(call);
        }

        /** Waits until the queued tasks have made at least count calls. */
        List<String> await(int count) throws InterruptedException {
            // The 15-second cap keeps a missing call from hanging the test; on time-out the method
            // still returns what arrived, so assertEquals shows the shortfall. Calls made after
            // the copy is taken are not seen.
            long end = System.currentTimeMillis() + 15000;
            while (calls.size() < count && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            return new ArrayList<String>(calls);
        }
    }

    /**
     * Only the lights and the name are replaced; the rest of the tower's behaviour is
     * AbstractLightTower's own.
     */
    private static final class TestLightTower extends AbstractLightTower {
        private final Lights testLights;

        TestLightTower(Lights testLights) {
            this.testLights = testLights;
        }

        @Override
        protected Lights createLights() {
            return testLights;
        }

        @Override
        protected String getLightTowerName() {
            return "test tower";
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * recorder that is active and has no failures.
     */
    private final RecordingLights lights = new RecordingLights();

    /** Creates a tower the way the host does: strategy first, then created. */
    private static AbstractLightTower created(LightStrategy strategy, Lights lights) throws AttendantException {
        // No opening call is made here; tests that need it call onScoStateAttendantNotifierOpened
        // themselves, and the first test expects states to be shown even without it.
        AbstractLightTower tower = new TestLightTower(lights);
        tower.setLightStrategy(strategy);
        tower.onScoStateAttendantNotifierCreated();
        return tower;
    }

    private static AttendantNotifierState state(PosState posState, boolean requested, boolean attended, boolean abuse) {
        return new AttendantNotifierState(posState, requested, attended, abuse);
    }

    @Test
    public void multiLightStatesPickColourAndDispatchOnlyChanges() throws Exception {
        AbstractLightTower tower = created(LightStrategy.MULTIPLE_LIGHT, lights);
        tower.setState(state(IDLE, false, false, false));
        tower.setState(state(IDLE, false, false, false));
        tower.setState(state(ACTIVE, false, false, false));
        tower.setState(state(IDLE, true, false, false));
        tower.setState(state(PAYMENT, false, false, false));
        tower.setState(state(IDLE, false, false, true));
        tower.setState(state(IDLE, false, true, false));
        tower.setState(state(IDLE, false, false, false));
        tower.setState(state(IDLE, false, true, true));
        tower.setState(state(ERROR, false, false, true));
        tower.setState(state(ERROR, false, false, false));
        // Traced: IDLE gives GREEN, and the repeated IDLE gives no call. ACTIVE and PAYMENT give
        // YELLOW. A request, or unattended abuse even in ERROR, gives pulsating RED. Attended wins
        // over abuse and gives YELLOW, as a plain ERROR does. So eleven states make ten calls.
        List<String> expected = new ArrayList<String>(asList(GREEN, YELLOW, RED_PULSATING, YELLOW, RED_PULSATING,
                YELLOW, GREEN, YELLOW, RED_PULSATING, YELLOW));
        assertEquals(expected, lights.await(expected.size()));

        tower.setState(state(CLOSED, false, false, false));
        // A single CLOSED state is expected to produce two NONE calls, not one.
        expected.addAll(asList(NONE, NONE));
        assertEquals(expected, lights.await(expected.size()));
    }

    @Test
    public void singleLightIsOnOnlyForAnAttendantCallOrUnattendedAbuse() throws Exception {
        AbstractLightTower tower = created(LightStrategy.SINGLE_LIGHT, lights);
        tower.setState(state(IDLE, false, false, false));
        tower.setState(state(ACTIVE, false, false, false));
        tower.setState(state(ACTIVE, true, false, false));
        tower.setState(state(PAYMENT, false, true, false));
        tower.setState(state(IDLE, false, false, true));
        tower.setState(state(IDLE, false, true, true));
        tower.onEvent(new AttendantNotifierEvent());
        tower.setState(state(ERROR, true, false, false));
        // Only NONE or ALL_ON is ever shown: a request, or abuse with no attendant, turns all
        // lights on. The unchanged NONE for ACTIVE is dropped, and the event gives no call with
        // this strategy.
        List<String> expected = asList(NONE, ALL_ON, NONE, ALL_ON, NONE, ALL_ON);
        assertEquals(expected, lights.await(expected.size()));
    }

    @Test
    public void eventBlinksGreenOverTheCurrentColourAndRestoresIt() throws Exception {
        AbstractLightTower tower = created(LightStrategy.MULTIPLE_LIGHT, lights);
        tower.setState(state(ACTIVE, true, false, false));
        tower.onEvent(new AttendantNotifierEvent());
        // The event adds GREEN to the current RED through the overload without a blink type, and
        // then the pulsating RED is switched on again.
        List<String> expected = asList(RED_PULSATING, "on [RED, GREEN]", RED_PULSATING);
        assertEquals(expected, lights.await(expected.size()));
    }

    @Test
    public void startupSequenceRunsOnlyWhenTheLightsAreActive() throws Exception {
        RecordingLights single = new RecordingLights();
        RecordingLights inactive = new RecordingLights();
        inactive.active = false;
        // The three towers run side by side, each on its own recorder, so each sequence is checked
        // on its own.
        created(LightStrategy.MULTIPLE_LIGHT, lights).onScoStateAttendantNotifierAllAdaptersCreated();
        created(LightStrategy.SINGLE_LIGHT, single).onScoStateAttendantNotifierAllAdaptersCreated();
        AbstractLightTower idle = created(LightStrategy.MULTIPLE_LIGHT, inactive);
        idle.onScoStateAttendantNotifierAllAdaptersCreated();
        idle.onScoStateAttendantNotifierOpened();

        List<String> multiExpected = new ArrayList<String>();
        List<String> singleExpected = new ArrayList<String>();
        // Multiple light expects five rounds of RED, YELLOW, GREEN and then one off, 16 calls in
        // all. Single light expects five rounds of all-on then off, 10 calls.
        for (int round = 0; round < 5; round++) {
            multiExpected.addAll(asList("on [RED]", "on [YELLOW]", "on [GREEN]"));
            singleExpected.addAll(asList("on [RED, GREEN, YELLOW]", "off"));
        }
        multiExpected.add("off");
        assertEquals(multiExpected, lights.await(multiExpected.size()));
        assertEquals(singleExpected, single.await(singleExpected.size()));
        // With inactive lights the startup sequence makes no call, and only the opening shows
        // NONE.
        assertEquals(asList(NONE), inactive.await(1));
    }

    @Test
    public void closedAndOpenedAgainShowsTheSameStateAgain() throws Exception {
        AbstractLightTower tower = created(LightStrategy.MULTIPLE_LIGHT, lights);
        tower.onScoStateAttendantNotifierOpened();
        tower.setState(state(IDLE, false, false, false));
        // The first opening shows NONE before the first state is shown.
        assertEquals(asList(NONE, GREEN), lights.await(2));
        tower.onScoStateAttendantNotifierClosed();
        // This is read straight from the list without await, so the test expects the off call to
        // have been made by the time the close returns.
        assertEquals("off", lights.calls.get(2));
        tower.onScoStateAttendantNotifierOpened();
        tower.setState(state(IDLE, false, false, false));
        // After reopening, the same IDLE state is shown again as GREEN instead of being dropped as
        // unchanged, and two NONE calls come before it.
        assertEquals(asList(NONE, GREEN, "off", NONE, NONE, GREEN), lights.await(6));

        RecordingLights single = new RecordingLights();
        AbstractLightTower singleTower = created(LightStrategy.SINGLE_LIGHT, single);
        singleTower.setState(state(ACTIVE, true, false, false));
        // Waiting for ALL_ON first keeps it ahead of the off call in the recording.
        single.await(1);
        singleTower.onScoStateAttendantNotifierClosed();
        singleTower.onScoStateAttendantNotifierOpened();
        singleTower.setState(state(ACTIVE, true, false, false));
        assertEquals(asList(ALL_ON, "off", NONE, NONE, ALL_ON), single.await(5));
    }

    @Test
    public void stateAndEventAreRefusedWithoutAnActiveTower() throws Exception {
        lights.active = false;
        final AbstractLightTower tower = created(LightStrategy.MULTIPLE_LIGHT, lights);
        // Both calls are expected to throw straight away on the calling thread, not fail later in
        // a queued task.
        AttendantException onState = assertThrows(AttendantException.class,
                () -> tower.setState(state(IDLE, false, false, false)));
        AttendantException onEvent = assertThrows(AttendantException.class,
                () -> tower.onEvent(new AttendantNotifierEvent()));
        assertEquals("No light tower present", onState.getMessage());
        assertEquals("No light tower present", onEvent.getMessage());
    }

    @Test
    public void failedTaskIsLoggedAndTheNextTaskStillRuns() throws Exception {
        StringWriter logged = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
        // The appender goes on LightTowerTask's logger, where the failure is expected to be
        // logged. Removing it in finally keeps it off this shared static logger in later tests.
        Logger.getLogger(LightTowerTask.class).addAppender(appender);
        try {
            // Only the first switchOn fails, which is the NONE from the opening, so the recording
            // holds just GREEN.
            lights.failures = 1;
            AbstractLightTower tower = created(LightStrategy.MULTIPLE_LIGHT, lights);
            tower.onScoStateAttendantNotifierOpened();
            tower.setState(state(IDLE, false, false, false));
            assertEquals(asList(GREEN), lights.await(1));
            assertTrue(logged.toString().contains("ERROR - Error when running light tower task"));
            // SimpleLayout writes only the level and the message; the exception line comes from
            // the stack trace that WriterAppender prints after it.
            assertTrue(logged.toString().contains("LightsException: broken lamp"));
        } finally {
            Logger.getLogger(LightTowerTask.class).removeAppender(appender);
        }
    }
}
