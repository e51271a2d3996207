/*
 * Drives a light tower from the attendant notifier callbacks. setState maps each state either to
 * colors or, under SINGLE_LIGHT, to one on/off signal, and onEvent queues a short green blink.
 * Most callbacks do not drive the lights themselves; they put LightTowerTask objects on a deque
 * that a handler thread passes to a single-thread executor, so tasks run one after another in
 * queue order. The current color, blink type and single-light flag hold the last dispatched state,
 * so repeated states are skipped. Subclasses supply the Lights and a name; the task thread is
 * started by the two-argument constructor or by onScoStateAttendantNotifierCreated.
 */
package se.torrolia.sco.lighttower;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

import se.torrolia.attendant.spi.AttendantNotifierState;
import se.torrolia.attendant.spi.ScoStateAttendantNotifier;
import se.torrolia.attendant.spi.event.AttendantNotifierEvent;
import se.torrolia.attendant.spi.exception.AttendantException;
import se.torrolia.sco.lighttower.logic.BasicLightTask;
import se.torrolia.sco.lighttower.logic.LightTowerTask;
import se.torrolia.sco.lighttower.logic.OneBlinkTask;
import se.torrolia.sco.lighttower.logic.StartupSequenceTask;

public abstract class AbstractLightTower implements ScoStateAttendantNotifier {

    private static final Logger logger = Logger.getLogger(AbstractLightTower.class);

    /**
     * Unbounded, so offer fails only after Integer.MAX_VALUE entries. Callback threads add to it
     * and only LightTowerTaskHandler takes from it.
     */
    private BlockingDeque<LightTowerTask> lightTowerTaskQueue = new LinkedBlockingDeque<LightTowerTask>();
    private Lights lights;
    /**
     * Last dispatched multi-light state; onEvent reads it so that a blink returns the tower to it.
     */
    private LightColor currentColor = LightColor.NONE;
    private BlinkType currentBlinkType = BlinkType.STEADY;
    /**
     * Boxed so it can hold null, and forgetDispatchedState sets it back to null.
     */
    private Boolean currentSingleLightOn = null;
    /**
     * Runs LightTowerTaskHandler. The no-argument constructor leaves it unset until
     * onScoStateAttendantNotifierCreated.
     */
    private ExecutorService executorService;
    private LightStrategy lightStrategy = LightStrategy.MULTIPLE_LIGHT;

    public AbstractLightTower() {
    }

    protected AbstractLightTower(Lights lights, LightStrategy lightStrategy) {
        this.lights = lights;
        this.lightStrategy = lightStrategy;
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new LightTowerTaskHandler());
    }

    protected void setLights(Lights lights) {
        this.lights = lights;
    }

    public Lights getLights() {
        return lights;
    }

    public LightStrategy getLightStrategy() {
        return lightStrategy;
    }
    
    public void setLightStrategy(LightStrategy lightStrategy) {
        this.lightStrategy = lightStrategy;
    }
    
    public BlinkType getCurrentBlinkType() {
        return currentBlinkType;
    }
    
    public LightColor getCurrentColor() {
        return currentColor;
    }
    
    @Override
    public void onScoStateAttendantNotifierCreated() throws AttendantException {
        // If createLights throws, the handler thread below is never started.
        lights = createLights();
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new LightTowerTaskHandler());
    }
    
    protected abstract Lights createLights() throws AttendantException;
    
    /**
     * Called before each state change and event, so an inactive tower makes the callback throw
     * instead of queuing anything.
     */
    protected void checkIfLightTowerPresent() throws AttendantException {
        if (!lights.isActive()) {
            throw new AttendantException("No light tower present");
        }
    }
    
    @Override
    public void onScoStateAttendantNotifierAllAdaptersCreated() throws AttendantException {
        // Unlike setState and onEvent, this callback only logs when lights are missing or
        // inactive, so setup goes on without a tower.
        if (lights != null && lights.isActive()) {
            boolean offer = lightTowerTaskQueue.offer(new StartupSequenceTask(lights, lightStrategy));
            if (!offer) {
                logger.error("Not possible to queue startup sequence");
            }
        } else {
            logger.warn("Skipping light tower startup sequence since no lights available");
        }
    }

    @Override
    public void onScoStateAttendantNotifierOpened() throws AttendantException {
        forgetDispatchedState();
        // The NONE task keeps the tower dark until the first setState after opening.
        boolean offer = lightTowerTaskQueue.offer(new BasicLightTask(lights, LightColor.NONE));
        if (!offer) {
            logger.error("Not possible to queue open task");
        }
    }

    @Override
    public void onScoStateAttendantNotifierClosed() throws AttendantException {
        // Switched off directly, and once more through the queue so that tasks still queued
        // cannot leave the lights on afterwards.
        lights.switchOff();
        queueTask(new BasicLightTask(lights, LightColor.NONE));
        forgetDispatchedState();
    }

    /**
     * The lights go off, so the next state is dispatched even when it equals the last one.
     */
    private void forgetDispatchedState() {
        currentColor = LightColor.NONE;
        currentBlinkType = BlinkType.STEADY;
        currentSingleLightOn = null;
    }

    /**
     * Callback for activation of light tower on state change.
     */
    @Override
    public void setState(AttendantNotifierState newState) throws AttendantException {
        // Any strategy other than MULTIPLE_LIGHT, which leaves only SINGLE_LIGHT, takes the single
        // path.
        if (lightStrategy == LightStrategy.MULTIPLE_LIGHT) {
            setStateMulti(newState);
        } else {
            setStateSingle(newState);
        }
    }
    
    private void setStateMulti(AttendantNotifierState newState) throws AttendantException {
        // Stays true except for CLOSED, which makes dispatchMultiLighting also switch the lights
        // at once.
        boolean useThread = true;
        checkIfLightTowerPresent();
        BlinkType newBlinkType = BlinkType.STEADY;
        LightColor newColor;
        // Base color from getPosState: green for IDLE, yellow for ACTIVE, PAYMENT and ERROR, off
        // for anything else.
        switch (newState.getPosState()) {
            case IDLE:
                newColor = LightColor.GREEN;
                break;
            case ACTIVE:
            case PAYMENT:            
            case ERROR:
                newColor = LightColor.YELLOW;
                break;
            case CLOSED:
                useThread = false;
                newColor = LightColor.NONE;
                break;
            default:
                newColor = LightColor.NONE;
                break;
        }
        // Overrides apply in order: an attendant request gives pulsing red, otherwise being
        // attended gives steady yellow, and abuse while unattended gives pulsing red last. For
        // example, IDLE with abuse and no attendant ends as RED PULSATING, while the same state
        // once attended ends as YELLOW STEADY.
        if (newState.isAttendantRequested()) {
            newColor = LightColor.RED;
            newBlinkType = BlinkType.PULSATING;
        } else if (newState.isAttended()) {
            newColor = LightColor.YELLOW;
        }
        if (newState.hasAbuse() && !newState.isAttended()) {
            newColor = LightColor.RED;
            newBlinkType = BlinkType.PULSATING;
        }
        // Only a change of color or blink type is dispatched, so repeated identical states queue
        // nothing.
        if (newColor != this.currentColor || newBlinkType != this.currentBlinkType) {
            dispatchMultiLighting(useThread, newBlinkType, newColor);
        }
    }
    
    /**
     * The state is recorded first, so it counts as dispatched even if the direct switchOn below
     * throws.
     */
    protected void dispatchMultiLighting(boolean useThread, BlinkType newBlinkType, LightColor newColor) throws AttendantException {
        this.currentColor = newColor;
        this.currentBlinkType = newBlinkType;
        if (!useThread) {
            // Switched at once and queued as well, so tasks queued earlier cannot change the
            // lights afterwards.
            lights.switchOn(currentBlinkType, currentColor);
        }
        queueTask(new BasicLightTask(lights, currentBlinkType, currentColor));
    }
    
    /**
     * The light goes on only when the attendant is requested or there is abuse while unattended;
     * being attended alone leaves it off.
     */
    private void setStateSingle(AttendantNotifierState newState) throws AttendantException {
        boolean useThread = true;
        checkIfLightTowerPresent();
        boolean newSingleLightOn = false;
        if (newState.isAttendantRequested()) {
            newSingleLightOn = true;
        }
        if (newState.hasAbuse() && !newState.isAttended()) {
            newSingleLightOn = true;
        }
        // Null means nothing has been dispatched yet, so the first call always queues a task;
        // after that, only a change between on and off is dispatched.
        if (this.currentSingleLightOn == null || newSingleLightOn != this.currentSingleLightOn) {
            dispatchSingleLighting(useThread, newSingleLightOn);
        }
    }
    
    private void dispatchSingleLighting(boolean useThread, boolean singleLightOn) throws AttendantException {
        this.currentSingleLightOn = singleLightOn;
        if (useThread) {
            BasicLightTask task;
            if (currentSingleLightOn) {
                // On means RED, GREEN and YELLOW lit steadily together; off is NONE.
                task = new BasicLightTask(lights, BlinkType.STEADY, LightColor.RED, LightColor.GREEN, LightColor.YELLOW);
            } else {
                task = new BasicLightTask(lights, LightColor.NONE);
            }
            queueTask(task);
        } else {
            if (currentSingleLightOn) {
                lights.switchOn(LightColor.RED, LightColor.GREEN, LightColor.YELLOW);
            } else {
                lights.switchOn(LightColor.NONE);
            }
        }
    }
    
    /**
     * A failed offer is only logged, and by then the recorded state has already changed.
     */
    private void queueTask(BasicLightTask task) {
        boolean offer = lightTowerTaskQueue.offer(task);
        if (!offer) {
            logger.error("Not possible to queue light task");
        }
    }

    @Override
    public void onEvent(AttendantNotifierEvent newEvent) throws AttendantException {
        // Events are ignored under SINGLE_LIGHT even without an active tower, since the presence
        // check comes after this return.
        if (lightStrategy == LightStrategy.SINGLE_LIGHT) {
            return; // No effect for single light strategy
        }
        checkIfLightTowerPresent();
        // GREEN is blinked over the last dispatched color, which is then restored with the
        // recorded blink type.
        boolean offer = lightTowerTaskQueue.offer(new OneBlinkTask(lights, this.currentColor, LightColor.GREEN, getCurrentBlinkType()));
        if (!offer) {
            logger.error("Not possible to queue blink sequence");
        }
    }

    @Override
    public String getScoStateAttendantNotifierName() {
        return getLightTowerName();
    }
    
    protected abstract String getLightTowerName();

    /**
     * Hands each task from the deque to its own single-thread executor, so a long task such as the
     * startup sequence delays later tasks without stopping this loop from taking them.
     */
    private final class LightTowerTaskHandler implements Runnable {

        private boolean running = true;
        private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

        @Override
        public void run() {
            logger.info("Starting upp light tower task");
            Thread.currentThread().setName("lightTowerTaskHandler");
            while (running) {
                try {
                    // Blocks while the deque is empty.
                    LightTowerTask task = lightTowerTaskQueue.take();
                    taskExecutor.execute(task);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop and sets the thread's interrupt flag again.
                    running = false;
                    logger.warn("lightTowerTaskHandler interrupted");
                    Thread.currentThread().interrupt();
                }
            }
        }

    }
}
