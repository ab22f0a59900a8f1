package com.elmelin.anastasiadate.dispatch.correspondence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubLetters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CorrespondenceTest {
    private StubApiServer _stub;
    private StubApiServer.Member _member;

    /** Starts the stand-in with letters from Olga (30) and Anna (25); logs John in. */
    public static StubApiServer.Member startWithLetters(StubApiServer stub) throws Exception {
        final StubApiServer.Member member = stub.addMember("john@example.com", "secret", "John");
        for (String name : new String[]{"_initialized", "_sharedInstance"}) {
            final Field field = ApiServer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("_initialized") ? false : null);
        }
        stub.letters.fromLady(member, StubLetters.lady(7, "Olga", 30), "Hello", "Hi John", 1000);
        stub.letters.fromLady(member, StubLetters.lady(8, "Anna", 25), "Spring", "It is warm", 2000);
        final boolean[] done = new boolean[1];
        AuthManager.instance().login("john@example.com", "secret", (code, data, errors) -> done[0] = true);
        await(() -> done[0]);
        return member;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> load(LettersStorage storage) throws InterruptedException {
        final AtomicInteger code = new AtomicInteger(-1);
        storage.refresh((status, letters, errors) -> code.set(status));
        await(() -> code.get() == 200);
        final List<String> subjects = new ArrayList<>();
        for (Letter letter : storage.letters()) {
            subjects.add(letter.lady().name() + ":" + letter.subject());
        }
        return subjects;
    }

    @Before
    public void setUp() throws Exception {
        _stub = new StubApiServer().start();
        _member = startWithLetters(_stub);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    @Test
    public void unreadCountFollowsTheInboxAndTellsSubscribers() throws Exception {
        final AtomicInteger told = new AtomicInteger();
        CorrespondenceManager.instance().onCountChangedSubscription().subscribe(told::incrementAndGet);
        CorrespondenceManager.instance().updateUnreadMailsCount();
        await(() -> told.get() == 1);
        assertEquals(2, CorrespondenceManager.instance().unreadMailsCount());

        final LettersStorage inbox = new LettersStorage(LettersStorage.Folder.Inbox);
        load(inbox);
        final AtomicInteger deleted = new AtomicInteger();
        inbox.delete(inbox.letters().subList(0, 1), (code, data, errors) -> deleted.set(code));
        await(() -> deleted.get() == 200);
        CorrespondenceManager.instance().updateUnreadMailsCount();
        await(() -> told.get() == 2);
        assertEquals(1, CorrespondenceManager.instance().unreadMailsCount());
    }

    @Test
    public void trashedLettersMoveToDeletedAndAreRemovedFromThere() throws Exception {
        _stub.letters.send(_member, 7, 0, "Dear Olga");
        final LettersStorage inbox = new LettersStorage(LettersStorage.Folder.Inbox);
        final LettersStorage sent = new LettersStorage(LettersStorage.Folder.Sent);
        final LettersStorage deleted = new LettersStorage(LettersStorage.Folder.Deleted);
        assertEquals(Arrays.asList("Olga:"), load(sent));
        assertEquals(1, _stub.letters.ladyInbox(7).size());

        load(inbox);
        final AtomicInteger code = new AtomicInteger();
        inbox.delete(new ArrayList<>(inbox.letters()), (status, data, errors) -> code.set(status));
        await(() -> code.get() == 200);
        assertEquals(0, load(inbox).size());
        assertEquals(Arrays.asList("Anna:Spring", "Olga:Hello"), load(deleted));

        code.set(0);
        deleted.delete(deleted.letters().subList(0, 1), (status, data, errors) -> code.set(status));
        await(() -> code.get() == 200);
        assertEquals(Arrays.asList("Olga:Hello"), load(deleted));

        assertEquals(Arrays.asList("Olga:"), load(sent));
    }
}
