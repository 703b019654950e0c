/*
 * Maps the tapped row index of the image picker to the item at the same index in the task's list
 * and passes that item to the task's callback.
 */
package app.util;

import android.content.DialogInterface;

class ImageChoiceListener implements DialogInterface.OnClickListener {
    final ImageChoiceTask task;

    ImageChoiceListener(ImageChoiceTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.callback.onResult(task.items.get(which));
    }
}
