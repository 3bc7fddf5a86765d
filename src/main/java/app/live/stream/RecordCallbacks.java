/*
 * Holds the callback through which StreamRecord.fetchSourceName hands back a record after its
 * source-name lookup.
 */
package app.live.stream;

final class RecordCallbacks {

    private RecordCallbacks() {
    }

    interface RecordListener {
        void onRecordReady(StreamRecord record);
    }
}
