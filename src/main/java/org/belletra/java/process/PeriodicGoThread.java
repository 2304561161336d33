package org.belletra.java.process;

/** thread which calls go() periodically, every frequency millisecs */
public abstract class PeriodicGoThread extends Thread {
	
	public PeriodicGoThread() {
	}
	
	public PeriodicGoThread(int frequency) {
		this.frequency = frequency;
	}
	
	public PeriodicGoThread(String name, int frequency) {
		super(name);
		this.frequency = frequency;
	}
	
	/** frequency (millisecs) to run this if idle */
	int frequency = 1000*60*15;
	private boolean frequencyChanged = false;
	
	/**
	 * Set by awake() so run() swallows the resulting interrupt instead of quitting.
	 */
	private boolean explicitAwake = false;
	
    /** system time when started, until quit; -1 when starting */
    public long startTime = -1;

    /** last time started */
    public long lastTime = -1;
    
	public int getFrequency() {
		return frequency;
	}
	/** set frequency, also will wake thread if it is asleep */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
		frequencyChanged = true;
		awake();
	}

	/** wakes the thread (typically useful after changing the parameters, eg frequency)
	 * doesn't actually force a go, but interrupts the process */
	public void awake() {
		explicitAwake = true;
		interrupt();
	}
	/** will interrupt, but doesn't awake, eg to let some exceptions through */
	public void interrupt() {
		super.interrupt();
	}
	
	/** quits this thread, sets flag that this is deliberate */
	public void quit() {
		// Cleared so run() rethrows the interrupt and leaves its loop.
		explicitAwake = false;		
		interrupt();
	}
	
	/** synonym for quit */
	public void release() { quit(); }
	
	/** set to positive to wait this long before first loop; negative skips the first go */
	public long initialDelay = 0;
	
	
	public void run() {
       	startTime = System.currentTimeMillis();
        // A negative initialDelay skips the first go but still sleeps before the second.
        boolean doGo = initialDelay>=0;
        boolean justStarting = true;
		try {
            do {
                try {
                    if (justStarting) {
                        if (initialDelay>0)
                            sleep(initialDelay);
                        justStarting = false;
                    }

                    // An awake() during go() leaves the interrupt flag set, so the following sleep
                    // throws at once and is handled below.
                    if (doGo) {
                    	go();
                    	lastTime = System.currentTimeMillis();
                    } else {
                        // skip one go, eg after the frequency was changed
                        doGo = true;
                    }
                    
                    // Keeps wakeups on a grid starting at startTime: with frequency 1000, start 0
                    // and the last go ending at 2300, the sleep is 700, until 3000.
                    long sleepTime  = frequency - ((lastTime - startTime) % frequency);
                    // A remainder leaving under 100 ms waits a full period instead; over frequency
                    // happens when lastTime is -1 or earlier than startTime, making the remainder
                    // negative.
                    if (sleepTime<100 || sleepTime>frequency)
                        sleepTime = frequency;
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                	// if not an explicit awake, try quitting
                	if (!explicitAwake) throw e;
                	// After a frequency change the next go is skipped and the sleep is measured
                	// from now on the startTime grid.
                	if (frequencyChanged) {
                    	frequencyChanged = false;
                    	doGo = false;
                    	lastTime  = System.currentTimeMillis();
                	}
                    // interrupted() clears the flag, so neither the loop condition nor the next
                    // sleep sees this interrupt.
                    interrupted(); // clear interrupted status
                    explicitAwake = false;                        
                }
            } while (!isInterrupted());
		} catch (InterruptedException e) {
		}
	    // Reached once the thread stops; quit() clears explicitAwake and interrupts again.
	    release();
	}

	/** called when this thread awakes to do its stuff */
	public abstract void go();
		
}
