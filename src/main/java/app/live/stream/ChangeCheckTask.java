/*
 * Runs on a background thread to decide whether to store a replacement channel code under
 * new_code_id in PERMANENT_DATA, using rules from SWITCH_CONFIG plus the geo and clock offset kept
 * by SpiderAgent. A switch needs a non-zero change_type, an area filter that lets the device's geo
 * through, a market_channel whose Base64 form is listed in old_id, a paired new_id entry, and
 * enough time since new_install_time. Each pass reports its starting channel and outcome as a
 * cChange event, even when the check throws. The whole check then runs once more after eight
 * seconds unless the sleep is interrupted.
 */
package app.live.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elinkway.spider.SpiderAgent;

import org.json.JSONObject;

final class ChangeCheckTask implements Runnable {
    @Override
    public final void run() {
        // Both stores are opened again in the second pass, so values written in the meantime are
        // seen there.
        SharedPreferences permanentPrefs, switchPrefs;
        // Declared before the try so the finally block can report them even when reading fails;
        // state stays false unless a code is written.
        String channel = "";
        boolean state = false;
        try {
            permanentPrefs = context.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE);
            switchPrefs = context.getSharedPreferences("SWITCH_CONFIG", Context.MODE_PRIVATE);

            // An empty channel is carried through and only stops the matching step further down.
            channel = permanentPrefs.getString("market_channel", "");
            String geo = "";
            // SpiderAgent may return no context; geo then stays empty, which blocks the
            // old_id/new_id switch but not change_type 2.
            Context spiderContext = SpiderAgent.getContext();
            if (spiderContext != null) {
                geo = spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).getString("geo", "");
            }

            // Zero, the default, turns the feature off and the pass reports state false.
            int changeType = switchPrefs.getInt("change_type", 0);
            if (changeType != 0) {
                // Treated as minutes by the comparison below; the default 43200 minutes is 30
                // days.
                int changeMinutes = switchPrefs.getInt("change_day", 43200);
                String changeArea = switchPrefs.getString("change_area", "");
                int areaType = switchPrefs.getInt("area_type", -1);
                // A blank area list means no area filter at all.
                boolean hasArea = changeArea != null && changeArea.trim().length() != 0;
                boolean inArea = false;
                if (hasArea) {
                    // Areas are dash-separated prefixes of geo: change_area "AB-CD" with geo
                    // "CD12" sets inArea because "CD12" starts with "CD". Blank entries are
                    // skipped, and the loop keeps going after a match.
                    String[] areas = changeArea.split("-");
                    if (areas.length > 0) {
                        for (String area : areas) {
                            if ((area != null && area.trim().length() != 0) && geo.startsWith(area)) {
                                inArea = true;
                            }
                        }
                    }
                }

                // area_type -1 excludes the listed areas, 1 limits the change to them
                if (!hasArea || areaType != -1 || !inArea) {
                    // Taken with the outer test: area_type -1 with a match rejects, area_type 1
                    // without a match rejects, and any other area_type or a blank list passes.
                    if (!hasArea || areaType != 1 || inArea) {
                        // Type 2 clears any stored replacement code and leaves state false; every
                        // other non-zero type tries to set one.
                        if (changeType == 2) {
                            permanentPrefs.edit().remove("new_code_id").apply();
                        } else if (geo != null && geo.trim().length() != 0) {
                            String oldIds = switchPrefs.getString("old_id", "");
                            String newIds = switchPrefs.getString("new_id", "");
                            // Both lists are comma-separated and paired by position: entry i of
                            // new_id replaces the channel whose encoding is entry i of old_id.
                            if ((oldIds != null && oldIds.trim().length() != 0) && (newIds != null && newIds.trim().length() != 0)) {
                                String[] oldIdList = oldIds.split(",");
                                String[] newIdList = newIds.split(",");
                                if (oldIdList.length > 0 && newIdList.length > 0) {
                                    if (channel != null && channel.trim().length() != 0) {
                                        // old_id entries hold the Base64 form of the channel,
                                        // not the plain text.
                                        String id = Base64.encodeToString(channel.getBytes(), Base64.NO_WRAP);
                                        int matchIndex = -1;
                                        int index = 0;

                                        // Finds the first non-blank old_id entry equal to the
                                        // encoded channel; matchIndex stays -1 when none matches.
                                        while (index < oldIdList.length) {
                                            String oldId = oldIdList[index];
                                            if ((oldId == null || oldId.trim().length() == 0) || !oldId.equals(id)) {
                                                index++;
                                                continue;
                                            }
                                            matchIndex = index;
                                            break;
                                        }

                                        // Falls back to empty when nothing matched or new_id is
                                        // shorter than old_id, e.g. a match at index 2 with only
                                        // two new_id entries; either way nothing is stored.
                                        String newId = matchIndex >= 0 && matchIndex < newIdList.length ? newIdList[matchIndex] : "";
                                        if (newId != null && newId.trim().length() != 0) {
                                            // Zero means no install time was recorded, so the
                                            // switch is skipped.
                                            long installTime = permanentPrefs.getLong("new_install_time", 0L);
                                            if (installTime > 0L) {
                                                long serverTime = 0L;
                                                spiderContext = SpiderAgent.getContext();
                                                // When SpiderAgent holds diff_server_time, that
                                                // offset is added to the local clock; otherwise the
                                                // local clock is used as is.
                                                if (spiderContext != null && spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).contains("diff_server_time")) {
                                                    spiderContext = SpiderAgent.getContext();
                                                    serverTime = 0L;
                                                    if (spiderContext != null) {
                                                        serverTime = spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).getLong("diff_server_time", 0L);
                                                    }

                                                    serverTime = serverTime + System.currentTimeMillis();
                                                } else {
                                                    serverTime = System.currentTimeMillis();
                                                }

                                                // With the default, 43200 * 60 * 1000 =
                                                // 2,592,000,000 ms must have passed since
                                                // new_install_time before the code is stored.
                                                if (serverTime - installTime >= changeMinutes * 60 * 1000L) {
                                                    state = true;
                                                    // The new_id entry is stored decoded, so new_code_id
                                                    // holds plain text while the lists hold Base64.
                                                    permanentPrefs.edit().putString("new_code_id", new String(Base64.decode(newId, Base64.NO_WRAP))).apply();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        state = false;
                    }
                } else {
                    state = false;
                }
            } else {
                state = false;
            }
        } catch (Throwable e) {
            // Any exception or error ends the pass here; the finally block still reports channel
            // and state.
            e.printStackTrace();
        } finally {
            try {
                // Tracking failures are swallowed so they never stop the second pass.
                JSONObject event = new JSONObject();
                event.put("cOld", channel);
                event.put("state", state);
                EventTracker.track("cChange", event);
            } catch (Throwable ignored) {
            }

        }

        try {
            // An interrupt during the wait ends the task without the second pass.
            Thread.sleep(8000L);
        } catch (Throwable e) {
            return;
        }

        // run the same check a second time after the delay
        String retryChannel = "";
        boolean retryState = false;

        try {
            permanentPrefs = context.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE);
            switchPrefs = context.getSharedPreferences("SWITCH_CONFIG", Context.MODE_PRIVATE);

            // Read again so the channel matched and reported is the one current at retry time.
            retryChannel = permanentPrefs.getString("market_channel", "");
            String geo = "";
            Context spiderContext = SpiderAgent.getContext();
            if (spiderContext != null) {
                geo = spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).getString("geo", "");
            }

            int changeType = switchPrefs.getInt("change_type", 0);
            if (changeType != 0) {
                int changeMinutes = switchPrefs.getInt("change_day", 43200);
                String changeArea = switchPrefs.getString("change_area", "");
                int areaType = switchPrefs.getInt("area_type", -1);
                boolean hasArea = changeArea != null && changeArea.trim().length() != 0;
                boolean inArea = false;
                if (hasArea) {
                    String[] areas = changeArea.split("-");
                    if (areas.length > 0) {
                        for (String area : areas) {
                            if ((area != null && area.trim().length() != 0) && geo.startsWith(area)) {
                                inArea = true;
                            }
                        }
                    }
                }

                // Same area rules as the first pass, applied to freshly read config.
                if (!hasArea || areaType != -1 || !inArea) {
                    if (!hasArea || areaType != 1 || inArea) {
                        if (changeType == 2) {
                            permanentPrefs.edit().remove("new_code_id").apply();
                        } else if (geo != null && geo.trim().length() != 0) {
                            String oldIds = switchPrefs.getString("old_id", "");
                            String newIds = switchPrefs.getString("new_id", "");
                            if ((oldIds != null && oldIds.trim().length() != 0) && (newIds != null && newIds.trim().length() != 0)) {
                                String[] oldIdList = oldIds.split(",");
                                String[] newIdList = newIds.split(",");
                                if (oldIdList.length > 0 && newIdList.length > 0) {
                                    if (retryChannel != null && retryChannel.trim().length() != 0) {
                                        String id = Base64.encodeToString(retryChannel.getBytes(), Base64.NO_WRAP);
                                        int matchIndex = -1;
                                        int index = 0;

                                        while (index < oldIdList.length) {
                                            String oldId = oldIdList[index];
                                            if ((oldId == null || oldId.trim().length() == 0) || !oldId.equals(id)) {
                                                index++;
                                                continue;
                                            }
                                            matchIndex = index;
                                            break;
                                        }

                                        String newId = matchIndex >= 0 && matchIndex < newIdList.length ? newIdList[matchIndex] : "";
                                        if (newId != null && newId.trim().length() != 0) {
                                            long installTime = permanentPrefs.getLong("new_install_time", 0L);
                                            if (installTime > 0L) {
                                                long serverTime = 0L;
                                                spiderContext = SpiderAgent.getContext();
                                                if (spiderContext != null && spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).contains("diff_server_time")) {
                                                    spiderContext = SpiderAgent.getContext();
                                                    serverTime = 0L;
                                                    if (spiderContext != null) {
                                                        serverTime = spiderContext.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE).getLong("diff_server_time", 0L);
                                                    }

                                                    serverTime = serverTime + System.currentTimeMillis();
                                                } else {
                                                    serverTime = System.currentTimeMillis();
                                                }

                                                // If both passes meet the threshold, new_code_id is
                                                // written twice and two events report true.
                                                if (serverTime - installTime >= changeMinutes * 60 * 1000L) {
                                                    retryState = true;
                                                    permanentPrefs.edit().putString("new_code_id", new String(Base64.decode(newId, Base64.NO_WRAP))).apply();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        retryState = false;
                    }
                } else {
                    retryState = false;
                }
            } else {
                retryState = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // This second event follows the first, so a run that is not interrupted sends two
                // cChange events.
                JSONObject event = new JSONObject();
                event.put("cOld", retryChannel);
                event.put("state", retryState);
                EventTracker.track("cChange", event);
            } catch (Throwable ignored) {
            }

        }

    }

    /**
     * Only opens PERMANENT_DATA and SWITCH_CONFIG; geo and the clock offset come from
     * SpiderAgent's own context instead.
     */
    final Context context;

    ChangeCheckTask(Context context) {
        this.context = context;
    }
}
