/*
 * Stands between purchase screens and a stubbed store. buy asks StubStore for an order and answers
 * later on the main thread. finishPurchases walks the owned orders one at a time, asks the
 * subclass to confirm each, and consumes an order only after a positive confirmation. Every store
 * answer and every finishing chain is registered in one pending-operations set, so destroy ends
 * all that is still outstanding.
 */
package com.elmelin.anastasiadate.billing;

import android.app.Activity;

import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.stubs.StubStore;
import com.welrotec.mdtlib.concurrency.CTHandler;
import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.operation.PendingOperationsSet;
import com.welrotec.mdtlib.pair.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store; the subclass confirms each finished purchase with the server before it is
 * consumed, so the credits are never lost between the two.
 */
public abstract class BaseBillingHelper implements BillingHelper {
    /**
     * Maps a store purchase to the app's description of what was bought.
     */
    public interface DataProvider<T> {
        /**
         * Nothing means this provider does not describe the purchase, and finishPurchases leaves
         * it alone.
         */
        Maybe<T> getPurchaseDescription(Purchase purchase);

        T getPurchaseDescription();
    }

    protected final DataProvider _dataProvider;
    private final PendingOperationsSet _operations = new PendingOperationsSet();

    protected BaseBillingHelper(DataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    /**
     * Must report a non-null Boolean through onConfirmed, since it is unboxed. True lets the
     * purchase be consumed.
     */
    protected abstract Operation confirm(Purchase purchase, Receiver<Boolean> onConfirmed);

    @Override
    public Operation buy(Activity activity, final String skuId, String payload,
                         final Receiver<Pair<OperationResult, Purchase>> receiver) {
        // The activity and payload are not used. A null order from the stub becomes Cancelled with
        // a null purchase, as the interface requires.
        return later(new Runnable() {
            @Override
            public void run() {
                final StubStore.Order order = StubStore.buy(skuId);
                receiver.receive(order == null ? new Pair<OperationResult, Purchase>(OperationResult.Cancelled, null)
                        : new Pair<>(OperationResult.Ok, new Purchase(order)));
            }
        });
    }

    /**
     * Confirms and consumes, one after another, the owned purchases the data provider knows.
     */
    @Override
    public Operation finishPurchases(final Receiver<OperationResult> receiver) {
        final CompositeOperation operation = _operations.registerForTermination(new CompositeOperation());
        final List<Purchase> purchases = new ArrayList<>();
        for (StubStore.Order order : StubStore.owned()) {
            final Purchase purchase = new Purchase(order);
            // Only purchases the provider can describe are finished; the rest stay owned.
            if (_dataProvider.getPurchaseDescription(purchase).isValue()) {
                purchases.add(purchase);
            }
        }
        finishNext(purchases, operation, receiver);
        return operation;
    }

    private void finishNext(final List<Purchase> purchases, final CompositeOperation operation,
                            final Receiver<OperationResult> receiver) {
        // Even an empty list answers through the main-thread queue, so the receiver never runs
        // inside finishPurchases itself.
        if (purchases.isEmpty()) {
            operation.setSlave(later(new Runnable() {
                @Override
                public void run() {
                    receiver.receive(OperationResult.Ok);
                }
            }));
            return;
        }
        // Takes from the front of the list this chain owns, so purchases are finished in the
        // store's order.
        final Purchase purchase = purchases.remove(0);
        operation.setSlave(confirm(purchase, new Receiver<Boolean>() {
            @Override
            public void receive(Boolean confirmed) {
                // A failed step stops the chain. With three purchases and the second not
                // confirmed, the first is consumed, the receiver hears Failed once, and the third
                // stays owned for a later call.
                if (confirmed && StubStore.consume(purchase.googlePurchase())) {
                    finishNext(purchases, operation, receiver);
                } else {
                    receiver.receive(OperationResult.Failed);
                }
            }
        }));
    }

    @Override
    public void destroy() {
        _operations.terminateAll();
    }

    /**
     * The store answers on the main thread after the current message, as its own screen would.
     */
    private Operation later(Runnable answer) {
        final StoreAnswer operation = _operations.registerForTermination(new StoreAnswer(answer));
        CTHandler.post(operation);
        return operation;
    }

    private static final class StoreAnswer extends Operation implements Runnable {
        private final Runnable _answer;

        StoreAnswer(Runnable answer) {
            _answer = answer;
        }

        @Override
        public void run() {
            // A finished answer does not run again, and the operation finishes right after the
            // answer is delivered.
            if (!isFinished()) {
                _answer.run();
                finish();
            }
        }
    }
}
