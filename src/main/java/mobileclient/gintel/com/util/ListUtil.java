/*
 * Picks a comparator from the class of the first non-null element and wraps it so null elements
 * fall to the end. Text goes through a default-locale Collator, with missing text counted as
 * empty; dates place missing values after present ones. Because a null argument returns a
 * different list, callers should use the return value.
 */
package mobileclient.gintel.com.util;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.model.calllog.CallLogEntry;
import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;
import mobileclient.gintel.com.model.conference.Conference;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.model.queue.QueueAgent;
import mobileclient.gintel.com.model.queue.Skill;

public class ListUtil {

    /**
     * Sorts in place by the element type's order: names alphabetically, logs newest first,
     * conferences by time. A null list gives a new empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> sortList(List<T> list, final Context context) {
        if (list == null) return new ArrayList<>();
        Object first = null;
        // Example: for [null, anEndUser] the EndUser order is chosen.
        for (T item : list) {
            if (item != null) {
                first = item;
                break;
            }
        }
        if (first == null) return list;

        final Collator collator = Collator.getInstance();
        // SECONDARY strength ignores case but not accents: "anna" equals "Anna", while "a" and "á"
        // differ.
        collator.setStrength(Collator.SECONDARY);
        final Comparator<Object> order;
        // Every non-null element is cast to the class matched here, so the list is expected to
        // hold only that class or its subclasses.
        if (first instanceof EndUser) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return ListUtil.compare(collator, NameUtil.formatNameForDisplay((EndUser) a), NameUtil.formatNameForDisplay((EndUser) b));
                }
            };
        } else if (first instanceof ServiceNumber) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    int c = ListUtil.compare(collator, ((ServiceNumber) a).getName(), ((ServiceNumber) b).getName());
                    // Equal names fall back to the number, so two "Support" entries order as
                    // "2000" before "3000".
                    return c != 0 ? c : ListUtil.compare(collator, ((ServiceNumber) a).getNumber(), ((ServiceNumber) b).getNumber());
                }
            };
        } else if (first instanceof CallLogEntry) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    // Swapping a and b gives newest first, and it also flips the date helper's
                    // null rule: an entry with no start sorts ahead of dated ones.
                    return ListUtil.compare(((CallLogEntry) b).getStart(), ((CallLogEntry) a).getStart());
                }
            };
        } else if (first instanceof EndUserCallLogEntry) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return ListUtil.compare(((EndUserCallLogEntry) b).getCallStart(), ((EndUserCallLogEntry) a).getCallStart());
                }
            };
        } else if (first instanceof Conference) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    // The arguments are not swapped, so conferences run earliest first and
                    // unscheduled ones go last.
                    return ListUtil.compare(((Conference) a).getScheduled(), ((Conference) b).getScheduled());
                }
            };
        } else if (first instanceof Skill) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    int c = ListUtil.compare(collator, ((Skill) a).getQueueName(), ((Skill) b).getQueueName());
                    return c != 0 ? c : ListUtil.compare(collator, ((Skill) a).getServiceNumber(), ((Skill) b).getServiceNumber());
                }
            };
        } else if (first instanceof QueueAgent) {
            order = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    // agentName looks the contact up again on every comparison, so each agent's
                    // name is fetched many times during one sort.
                    return ListUtil.compare(collator, agentName((QueueAgent) a, context), agentName((QueueAgent) b, context));
                }
            };
        } else {
            return list;
        }
        // null items go last
        Collections.sort((List<Object>) list, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // Example: [null, x] becomes [x, null]; Collections.sort is stable, so elements
                // the order treats as equal keep their relative positions.
                if (a == null || b == null) return a == b ? 0 : (a == null ? 1 : -1);
                return order.compare(a, b);
            }
        });
        return list;
    }

    private static String agentName(QueueAgent agent, Context context) {
        String name = NameUtil.getContactName(agent.getLogin(), context);
        // An empty contact name falls back to the login, so unknown agents sort by their login.
        return name.equals("") ? agent.getLogin() : name;
    }

    private static int compare(Collator collator, String a, String b) {
        // Null text compares as empty, so it sorts before any non-empty name.
        return collator.compare(a == null ? "" : a, b == null ? "" : b);
    }

    private static int compare(Date a, Date b) {
        // Null dates compare after real ones and two nulls are equal; for example, (null, d) gives
        // 1.
        if (a == null || b == null) return a == b ? 0 : (a == null ? 1 : -1);
        return a.compareTo(b);
    }
}
