/*
 * Groups couples by key, keeps each group ordered highest priority first, and resolves the group
 * heads into a key-to-value map. A read-write lock guards the groups and the cached map: add and
 * remove take the write lock, and getSortedMap takes the read lock. With cache on, each change
 * rebuilds realMap, so a read only copies it. With cache off, each read recomputes the map and
 * calls getValue on every group head. Exceptions raised under the lock are printed and swallowed,
 * and an uncached read then returns an empty map.
 */
package com.soldaren.commons.net.network.dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class CoupleSort<T extends ICouple> {

    ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Maps each key to every couple registered under it; removeCouple drops a key once its list is
     * empty.
     */
    Map<String, List<T>> collections = new HashMap<>();

    Map<String, String> realMap = new HashMap<>();
    /**
     * Rebuilt in place on each add or remove; getSortedMap hands out a copy taken under the lock.
     */
    Map<String, String> unmodifiableMap = Collections.unmodifiableMap(realMap);

    private boolean cache;

    public CoupleSort(boolean cache) {
        this.cache = cache;
    }

    public Map<String, String> getSortedMap() {
        if (!cache) {
            lock.readLock().lock();
            try {
                return iterateCouples(collections);
            } catch (Exception e) {
                e.printStackTrace();
                return new HashMap<>();
            } finally {
                lock.readLock().unlock();
            }
        } else {
            lock.readLock().lock();
            try {
                return Collections.unmodifiableMap(new HashMap<>(unmodifiableMap));
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    public void addCouple(T t) {
        // Runs before locking and outside the try, so a null couple or key reaches the caller as
        // IllegalStateException instead of being swallowed.
        illegalCheck(t);
        lock.writeLock().lock();
        try {
            String key = t.getKey();
            List<T> list = collections.get(key);
            if (list == null) {
                list = new ArrayList<T>();
                collections.put(key, list);
            }
            list.add(t);
            // highest priority first
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T t, T t1) {
                    // Subtracting gives a descending order: priorities 5 and 2 give 2-5 = -3, so 5
                    // comes first. Collections.sort is stable, so equal priorities keep their
                    // insertion order.
                    return t1.getPriority() - t.getPriority();
                }
            });

            if (cache) {
                realMap.clear();
                realMap.putAll(iterateCouples(collections));
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void removeCouple(T t) {
        illegalCheck(t);
        lock.writeLock().lock();
        try {
            List<T> list = collections.get(t.getKey());
            if (list != null) {
                // List.remove uses equals, and ParameterCouple does not override it, so a
                // parameter is removed only when the same instance is passed in.
                list.remove(t);
                if (list.size() == 0) {
                    collections.remove(t.getKey());
                }
            }

            if (cache) {
                realMap.clear();
                realMap.putAll(iterateCouples(collections));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private Map<String, String> iterateCouples(Map<String, List<T>> couples) throws Exception{
        Map<String, String> result = new HashMap<>();
        for (List<T> list : couples.values()) {
            if (list != null && list.size() > 0) {
                // Only the head of each list counts: priorities 3 and 1 under one key yield the
                // value of the priority-3 couple.
                result.put(list.get(0).getKey(), list.get(0).getValue());
            }
        }

        return result;
    }

    private void illegalCheck(T t){
        if(t == null || t.getKey() == null){
            throw new IllegalStateException("Couple or it's key should not be null");
        }
    }

}
