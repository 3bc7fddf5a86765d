/*
 * Listener that stores a record's source name under its source id in the reporter's shared
 * cacheMap, so later bindChannel calls can find the name.
 */
package app.live.stream;

import android.text.TextUtils;

final class SourceNameCollector implements RecordCallbacks.RecordListener {
    final StreamReporter owner;

    SourceNameCollector(StreamReporter reporter) {
        this.owner = reporter;
    }

    @Override // app.live.stream.RecordCallbacks.RecordListener
    public final void onRecordReady(StreamRecord record) {
        if (record != null && !TextUtils.isEmpty(record.sourceName) && !TextUtils.isEmpty(record.sourceId)) {
            this.owner.cacheMap.put(record.sourceId, record.sourceName);
        }
    }
}
