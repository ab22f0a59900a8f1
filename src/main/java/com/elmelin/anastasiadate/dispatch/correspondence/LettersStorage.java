/*
 * Keeps one folder's letters as loaded from the server, page by page, and mirrors deletions
 * locally. refresh and loadMore both go through load, which picks the folder's endpoint and asks
 * for PAGE_SIZE letters after the ones already held. On success load appends the page, clearing
 * the list first when it is the first page, and only then passes the page to the caller's
 * receiver. delete sends one request per letter, each after the previous one succeeds, and drops
 * each letter from the list once the server confirms it. The filter set by setFilter is only read
 * by the next load; letters already held stay until a refresh.
 */
package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The letters of one folder loaded so far, page by page, in the order the filter (a sort's key)
 * asks the server for.
 */
public class LettersStorage implements Serializable {
    public enum Folder {
        Inbox, Sent, Deleted
    }

    /**
     * Sent as the limit of every page request; a page shorter than this ends the paging (see
     * load).
     */
    static final int PAGE_SIZE = 20;

    private final Folder _folder;
    private final ArrayList<Letter> _letters = new ArrayList<>();
    /**
     * Sent as the filter query argument of every load; changing it does not reload, so callers
     * refresh to apply it.
     */
    private String _filter = "";
    /**
     * Starts true before anything is loaded and is recomputed from each successful page.
     */
    private boolean _hasMore = true;

    public LettersStorage(Folder folder) {
        _folder = folder;
    }

    public Folder folder() {
        return _folder;
    }

    /**
     * Returns the live list itself, so load, update and delete show through it.
     */
    public List<Letter> letters() {
        return _letters;
    }

    public boolean hasMore() {
        return _hasMore;
    }

    public void setFilter(String filter) {
        _filter = filter;
    }

    /**
     * Loads the first page again; the letters held are replaced when it comes.
     */
    public Operation refresh(ApiReceiver<ArrayList<Letter>> receiver) {
        return load(0, receiver);
    }

    public Operation loadMore(ApiReceiver<ArrayList<Letter>> receiver) {
        // The skip is the count held: with 40 letters the request asks for skip 40, limit 20. This
        // matches the server only while the held list follows the server's order for the current
        // filter.
        return load(_letters.size(), receiver);
    }

    /**
     * Puts a letter fetched again (e.g. read since) in place of the one held.
     */
    public void update(Letter letter) {
        // Which held letter counts as the same one depends on Letter's equals; a letter not held
        // is ignored.
        final int index = _letters.indexOf(letter);
        if (index >= 0) {
            _letters.set(index, letter);
        }
    }

    /**
     * Moves the letters to the trash, or removes them for good when they are in it, one after
     * another; the receiver hears of the first failure or of the last success.
     */
    public Operation delete(List<Letter> letters, ApiReceiver<EmptyResponse> receiver) {
        final CompositeOperation operation = new CompositeOperation();
        // Works on a copy, so the caller's list can change while the chain runs; the list must
        // hold at least one letter, since the first step reads index 0.
        deleteFrom(new ArrayList<>(letters), 0, operation, receiver);
        return operation;
    }

    private void deleteFrom(final List<Letter> letters, final int index, final CompositeOperation operation,
                            final ApiReceiver<EmptyResponse> receiver) {
        final Letter letter = letters.get(index);
        final ApiReceiver<EmptyResponse> next = new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // The first failure ends the chain: letters before it are already gone from the
                // list, this one and those after it stay, and no later request is sent.
                if (code != HttpURLConnection.HTTP_OK) {
                    receiver.receive(code, data, errors);
                    return;
                }
                // Removed only after the server confirmed, so the list never loses a letter the
                // server still has.
                _letters.remove(letter);
                // The next request starts from this callback, so at most one delete is in flight
                // at a time.
                if (index + 1 < letters.size()) {
                    deleteFrom(letters, index + 1, operation, receiver);
                } else {
                    receiver.receive(code, data, errors);
                }
            }
        };
        // In the Deleted folder the letter is removed for good, elsewhere it is moved to the
        // trash; each step's request becomes the composite's slave in turn.
        operation.setSlave((_folder == Folder.Deleted ? ApiServer.instance().removeLetter(letter.id(), next)
                : ApiServer.instance().moveToTrashLetter(letter.id(), next)).inForeGround());
    }

    private Operation load(final int skip, final ApiReceiver<ArrayList<Letter>> receiver) {
        final ApiReceiver<ArrayList<Letter>> keep = new ApiReceiver<ArrayList<Letter>>() {
            @Override
            public void receive(int code, ArrayList<Letter> page, ErrorList errors) {
                // A failed or empty-bodied answer leaves the list and _hasMore as they were; the
                // receiver is still told.
                if (code == HttpURLConnection.HTTP_OK && page != null) {
                    // Skip 0 means a refresh; clearing only here, after the page arrived, keeps
                    // the old letters on screen when the refresh fails.
                    if (skip == 0) {
                        _letters.clear();
                    }
                    _letters.addAll(page);
                    // A full page of 20 keeps paging on; a page of 7 ends it. When the last page
                    // holds exactly 20, one more loadMore is needed to get the empty page that
                    // ends it.
                    _hasMore = page.size() == PAGE_SIZE;
                }
                // Called after the list is updated, so the receiver already sees the new letters.
                receiver.receive(code, page, errors);
            }
        };
        final RequestExecutor request;
        // Deleted, the only other folder, falls to the trash endpoint in the else branch.
        if (_folder == Folder.Inbox) {
            request = ApiServer.instance().getInboxLetters(_filter, skip, PAGE_SIZE, keep);
        } else if (_folder == Folder.Sent) {
            request = ApiServer.instance().getOutboxLetters(_filter, skip, PAGE_SIZE, keep);
        } else {
            request = ApiServer.instance().getDeletedLetters(_filter, skip, PAGE_SIZE, keep);
        }
        return request.inForeGround();
    }
}
