/**
 * Periodically calls back into the attached canvas and requests a garbage
 * collection for as long as the canvas reports that it is visible.
 */
final
class CacheCleanerTask implements Runnable {
    private final ShowHandCanvas cache;

    CacheCleanerTask(ShowHandCanvas cache) {
        this.cache = cache;
    }

    public final void run() {
        // Rechecked on each pass; this is the only way the loop ends.
        while (ShowHandCanvas.isVisible(cache)) {
            // Exceptions, including interrupts, are swallowed; a throw before sleeping skips the
            // pause.
            try {
                ShowHandCanvas.sendAcceptFor(cache);
                System.gc();
                Thread.sleep(1500L); // 1.5 seconds
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
