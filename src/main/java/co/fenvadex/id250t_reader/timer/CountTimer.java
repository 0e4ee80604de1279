/*
 * Adapts CountDownTimer to a callback interface: onTick goes to TimeInFunction and onFinish to
 * TimeOutFunction, each carrying timid so one listener can tell several timers apart. Nothing is
 * reported until start is called.
 */
package co.fenvadex.id250t_reader.timer;

import android.os.CountDownTimer;

/**
 * A one-shot count down that reports its ticks and its end, with the id it was made with, to the
 * screen that started it.
 */
public class CountTimer extends CountDownTimer {
    public interface CountTimerInterface {
        void TimeOutFunction(int timid);
        void TimeInFunction(long millisUntilFinished, int timid);
    }

    private final CountTimerInterface mInterface;
    /**
     * The caller's id, passed back unchanged with every callback.
     */
    private final int timid;

    public CountTimer(long millisInFuture, long countDownInterval, CountTimerInterface inf, int timid) {
        super(millisInFuture, countDownInterval);
        this.mInterface = inf;
        this.timid = timid;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mInterface.TimeInFunction(millisUntilFinished, timid);
    }

    @Override
    public void onFinish() {
        mInterface.TimeOutFunction(timid);
    }
}
