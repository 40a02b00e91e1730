/*
 * Counts elapsed time for a native ad by running a task at a fixed rate on a single-thread
 * scheduler, then adding interval to currentTime on the thread that created the task and reporting
 * the new total to the listener. startTask() resets the count, pauseTask() stops the scheduler but
 * keeps the count, and restartTask() continues from it. For MOVIE ads, ticking stops once maxTime
 * is reached.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*!
 　　@brief   一定間隔のタイマー処理に利用
 */

class NativeAdTimer {
    private NativeAdTimerTask timerTask;                        //!< ScheduledExecutorから実行されるrun()を実装したタイマー処理
    private ScheduledExecutorService scheduler = null;
    /**
     * Kept in seconds and advanced only inside the posted Runnable, so its updates run on the
     * Handler's thread.
     */
    private int currentTime = 0;
    private int maxTime     = 60;                               //!< 最大再生時間
    private int interval    = 0;                                //!< スケジューラの実行間隔（単位:秒)

    private NativeAdTimerListener timerListener;
    /**
     * Maps an executor thread id to the hash of the first task seen on that thread, so ticks from
     * a task superseded on the same thread are ignored.
     */
    private ConcurrentHashMap<Long, Integer> threadHashes=new ConcurrentHashMap<Long, Integer>();
    private AdType adType;

    public NativeAdTimer(int interval,AdType adType) {
        this.interval=interval;
        this.adType = adType;
    }

    public void setMaxTime(int time) {
        this.maxTime = time;
    }

    public int getTime() {
        return currentTime < 0 ? 0 :currentTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public boolean checkExceedMaxTime() {
        return (currentTime >= this.maxTime);
    }

    /**
     * The interval must be positive, because scheduleAtFixedRate rejects a period of zero or less.
     * With an initial delay of 0 the first tick arrives at once, so interval 5 reports 5, then 10,
     * 15 and so on.
     */
    public void startTask() {
        cancelTask();

        if(this.scheduler == null || this.scheduler.isShutdown() == true) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        this.timerTask = new NativeAdTimerTask() ;
        scheduler.scheduleAtFixedRate(timerTask, 0, interval, TimeUnit.SECONDS);
    }

    public void cancelTask() {
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        this.currentTime = 0;
    }

    public void release() {
        this.timerListener = null;
        cancelTask();
        threadHashes.clear();
        threadHashes=null;
    }

    public void setNativeAdTimerListener(NativeAdTimerListener l) {
        this.timerListener = l;
    }

    /**
     * Unlike cancelTask(), leaves currentTime untouched, so a later restartTask() resumes the
     * count.
     */
    public void pauseTask() {
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Starts again at a delay of 0, so the first tick after a resume adds interval straight away:
     * paused at 20 with interval 5, it reports 25 at once.
     */
    public void restartTask() {

        if(this.scheduler == null || this.scheduler.isShutdown() == true) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        this.timerTask = new NativeAdTimerTask() ;
        scheduler.scheduleAtFixedRate(timerTask, 0, interval, TimeUnit.SECONDS);
    }

    public class NativeAdTimerTask extends TimerTask {

        /**
         * new Handler() binds to the Looper of the thread that builds the task, which is the
         * thread calling startTask() or restartTask(), so that thread needs a Looper.
         */
        Handler handler = new Handler();

        public long getThreadId ()
        {
            return Thread.currentThread().getId();
        }

        @Override
        public void run() {
            // Only the first task to run on a given thread is recorded; a later task on the same
            // thread fails the hash check and does nothing.
            threadHashes.putIfAbsent(NativeAdTimer.this.timerTask.getThreadId(),timerTask.hashCode());
            //threadIDが不一致の場合は古くてキャンセルされなかったタイマー動作なので処理を行わない
            if(threadHashes.get(this.getThreadId()).equals(new Integer(hashCode()))) {
                handler.post(new Runnable() {
                    public void run() {

                        currentTime += interval;

                        if(timerListener != null) {
                            timerListener.doByInterval(getCurrentTime());
                        }

                        // With interval 1 and the default maxTime of 60, the 60th tick reports 60
                        // and stops a MOVIE timer; an IMAGE timer keeps counting.
                        if (currentTime >= maxTime && adType == AdType.MOVIE) {
                            if (scheduler != null) {
                                scheduler.shutdownNow();
                            }
                        }
                    }
                });
            }
        }
    }

    public interface NativeAdTimerListener {
        void doByInterval(int time);
    }

    public enum AdType {
        MOVIE,
        IMAGE,
    }
}
