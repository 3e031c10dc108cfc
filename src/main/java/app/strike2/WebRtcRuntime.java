/*
 * Holds process-wide WebRTC state: a mutable static PeerConnectionFactory, a fixed two-thread
 * worker pool, and a single-thread scheduler that drops cancelled tasks at once.
 */
package app.strike2;

import app.vehicle.NamedThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.webrtc.PeerConnectionFactory;

public final class WebRtcRuntime {
   
   public static final WebRtcRuntime INSTANCE = new WebRtcRuntime();
   /**
    * Starts null and is not assigned anywhere in this class.
    */
   public static PeerConnectionFactory factory;
   /**
    * Once both threads are busy and 8 tasks are queued, further submissions are rejected by the
    * default handler.
    */
   public static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue(8), new NamedThreadFactory(16));
   public static final ScheduledThreadPoolExecutor scheduler;

   static {
      ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(17));
      executor.setRemoveOnCancelPolicy(true);
      scheduler = executor;
   }
}
