/*
 * start runs a thread named vmos-performance-provider that sleeps in one-second steps while
 * running is true. stop clears the flag, so the loop ends within about a second. start reuses a
 * worker that is still alive rather than creating a second one.
 */
package com.galtator.server;

public class PerformanceMonitor {

  public volatile boolean running = false;

  public Thread worker = null;

  public PerformanceMonitor() {}

  public void start() {
    running = true;
    if (worker == null || !worker.isAlive()) {
      worker = new Thread() {
        public void run() {
          Thread.currentThread().setName("vmos-performance-provider");
          while (running) {
            try {
              Thread.sleep(1000L);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
      ;
      worker.start();
    }
  }

  public void stop() {
    this.running = false;
  }

  public static interface MonitorListener {
    void onTick();
  }
}
