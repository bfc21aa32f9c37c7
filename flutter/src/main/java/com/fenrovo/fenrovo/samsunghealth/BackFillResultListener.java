/*
 * Takes one day's import result during a backfill. It stores a successful day's JSON in the shared
 * results map under the day's string form and counts down the filler's outstanding tasks. The last
 * task to finish sends every collected day to the final listener, unless a reply has already gone
 * out.
 */
package com.fenrovo.fenrovo.samsunghealth;

public class BackFillResultListener implements SamsungHealthManager.onImportSamsungHealthManagerListener {
    private SamsungHealthBackFillTask task;

    public BackFillResultListener(SamsungHealthBackFillTask task) {
        this.task = task;
    }

    @Override
    public void onSamsungHealthManager(boolean success, String json) {
        try {
            task.filler.tasks.decrementAndGet();
            if (success) {
                task.results.put(task.day.toString(), json);
            }

            // Once the backfill is cancelled, this sends the "cancelled" failure and sets the
            // reply flag, so the final reply below is skipped.
            SamsungHealthManager.SamsungHealthBackFiller.returnIfCancelledFor(task.filler, task.onDone);

            // the last finished task replies once with all collected days
            if (task.filler.tasks.get() == 0) {
                if (!task.filler.submittedReply.get()) {
                    task.filler.submittedReply.set(true);
                    task.onDone.onSamsungHealthManager(true, task.filler.toJSON(task.results));
                }
            }
        } catch (Exception e) {
            // This catch takes any exception from the steps above. Because it uses the same reply
            // flag, it sends nothing if a reply already went out.
            if (!task.filler.submittedReply.get()) {
                task.filler.submittedReply.set(true);
                task.onDone.onSamsungHealthManager(false, e.getMessage());
            }
        }
    }
}
