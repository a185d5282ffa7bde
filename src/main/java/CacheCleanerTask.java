/**
 * Periodically calls back into the attached canvas and requests a garbage
 * collection for as long as the canvas reports that it is visible.
 */
final
class CacheCleanerTask implements Runnable {
    private final ShowHandCanvas canvas;

    CacheCleanerTask(ShowHandCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Rechecked on each pass; this is the only way the loop ends.
        while (canvas.visible) {
            // Exceptions, including interrupts, are swallowed; a throw before sleeping skips the
            // pause.
            try {
                canvas.sendAccept();
                System.gc();
                Thread.sleep(1500L); // 1.5 seconds
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
