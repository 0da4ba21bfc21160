/*
 * Runs a hierarchical state machine. States form a tree through parent links under a shared root,
 * events bubble from the current state up the chain until one handles them, and transitions exit
 * and enter states along the path through the nearest common ancestor. start sends the internal
 * init event to the root, whose onInit moves to the initial state; each state's onInit may then
 * transit deeper. Transitions take effect only inside a dispatch and outside onEnter or onExit.
 * Reaching the final state under the root, or calling finish, notifies the listener.
 */
package jp.synotia.sdk.framework.util;

public class StateMachine {

    private static final int EVENT_INIT = -1;
    private static final int EVENT_ENTER = -2;
    private static final int EVENT_EXIT = -3;
    private static final int EVENT_FINAL = -4;

    /**
     * One static root shared by every machine. It consumes any unhandled event, and dispatchEvent
     * rebinds its mStateMachine on each dispatch, so getStateMachine returns the machine currently
     * driving it.
     */
    private static final State STATE_ROOT = new State(null) {

        @Override
        public boolean handleEvent(int eventId, Object eventArg) {
            return true;
        }

        @Override
        public void onInit() {
            transitTo(getStateMachine().mInitialState);
        }

        @Override
        public void onFinal() {
            if (getStateMachine().mListener != null) {
                getStateMachine().mListener.onArrivedFinalState(getStateMachine());
            }
        }

    };

    public static abstract class State {

        private StateMachine mStateMachine = null;
        private State mParentState = null;

        public State(State parentState) {
            mParentState = parentState;
        }

        public State() {
            this(STATE_ROOT);
        }

        public abstract boolean handleEvent(int eventId, Object eventArg);

        public void onInit() {
        }

        public void onEnter() {
        }

        public void onExit() {
        }

        public void onFinal() {
        }

        /**
         * Sends exit to each state from the current leaf up to, but not including, this state;
         * this covers an event that bubbled up from a descendant. The walk also stops at the root.
         */
        private State exitFromDescendantState(State endState) {
            State currentState = endState;

            while (currentState != this && currentState.mParentState != null) {
                currentState.dispatchEvent(mStateMachine, EVENT_EXIT);
                currentState = currentState.mParentState;
            }

            return currentState;
        }

        /**
         * Example with ROOT > A > {A1, A2} and ROOT > B: A1 handling an event calls transitTo(B),
         * so A1 and then A exit up to ROOT, and B enters, becomes current and gets init. A transit
         * to itself exits and re-enters. A transit to an ancestor exits up to and including that
         * ancestor, then re-enters it.
         */
        protected final void transitTo(State stateTo) {
            if (mStateMachine != null && !mStateMachine.mInEnterOrExit
                    && mStateMachine.mIsHandlingEvent) {
                mStateMachine.mInEnterOrExit = true;

                State currentState = exitFromDescendantState(mStateMachine.mCurrentState);

                if (stateTo == this) {
                    dispatchEvent(mStateMachine, EVENT_EXIT);
                    dispatchEvent(mStateMachine, EVENT_ENTER);
                } else if (isAncestor(stateTo)) {
                    while (currentState != stateTo) {
                        currentState.dispatchEvent(mStateMachine, EVENT_EXIT);
                        currentState = currentState.getParentState();
                    }
                    stateTo.dispatchEvent(mStateMachine, EVENT_EXIT);
                    stateTo.dispatchEvent(mStateMachine, EVENT_ENTER);
                } else {
                    // For a descendant target the common ancestor is this state, so nothing exits
                    // and only the states below it are entered.
                    State commonParentState = findCommonParentState(stateTo);

                    while (currentState != commonParentState) {
                        currentState.dispatchEvent(mStateMachine, EVENT_EXIT);
                        currentState = currentState.getParentState();
                    }

                    sendEnterEvent(commonParentState, stateTo);
                }

                mStateMachine.mInEnterOrExit = false;
                mStateMachine.mCurrentState = stateTo;

                stateTo.dispatchEvent(mStateMachine, EVENT_INIT);
            }
        }

        /**
         * Exits from the current leaf up to this state, then this state itself. It then makes the
         * parent current and sends it the final event. When the parent is the root, this reaches
         * the listener and isRunning turns false.
         */
        protected final void transitToFinalState() {
            if (mStateMachine != null && !mStateMachine.mInEnterOrExit
                    && mStateMachine.mIsHandlingEvent) {
                mStateMachine.mInEnterOrExit = true;

                exitFromDescendantState(mStateMachine.mCurrentState);

                dispatchEvent(mStateMachine, EVENT_EXIT);

                mStateMachine.mInEnterOrExit = false;
                mStateMachine.mCurrentState = getParentState();

                mStateMachine.mCurrentState
                        .dispatchEvent(mStateMachine, EVENT_FINAL);
            }
        }

        private boolean isAncestor(State state) {
            State currentState = this;

            while (currentState != null) {
                if (currentState == state) {
                    return true;
                }
                currentState = currentState.getParentState();
            }

            return false;
        }

        private State findCommonParentState(State stateTo) {
            State fromState = this;
            State toState = null;

            while (fromState != null) {
                toState = stateTo;

                while (toState != null) {
                    if (fromState == toState) {
                        return fromState;
                    }
                    toState = toState.getParentState();
                }

                fromState = fromState.getParentState();
            }

            return null;
        }

        /**
         * Recurses to the top first so states are entered outermost to innermost, stopping before
         * the common ancestor itself.
         */
        private void sendEnterEvent(State commonParentState, State stateTo) {
            if (commonParentState == stateTo) {
                return;
            }

            sendEnterEvent(commonParentState, stateTo.getParentState());
            stateTo.dispatchEvent(mStateMachine, EVENT_ENTER);
        }

        public final StateMachine getStateMachine() {
            return mStateMachine;
        }

        final void dispatchEvent(StateMachine stateMachine, int eventId) {
            dispatchEvent(stateMachine, eventId, null);
        }

        final void dispatchEvent(StateMachine stateMachine, int eventId, Object eventArg) {
            mStateMachine = stateMachine;
            // Saves and restores the handling flag, so nested enter, exit and init dispatches
            // inside a transition don't clear it for the outer handler.
            boolean wasHandlingEvent = stateMachine.mIsHandlingEvent;
            stateMachine.mIsHandlingEvent = true;

            boolean isChildConsumed = true;

            switch (eventId) {
                case EVENT_INIT:
                    onInit();
                    break;
                case EVENT_ENTER:
                    onEnter();
                    break;
                case EVENT_EXIT:
                    onExit();
                    break;
                case EVENT_FINAL:
                    onFinal();
                    break;
                default:
                    State currentState = this;
                    do {
                        // A false return passes the event to the parent; the root returns true, so
                        // bubbling ends there.
                        isChildConsumed = currentState.handleEvent(
                                eventId, eventArg);
                        currentState = currentState.mParentState;
                    } while (!isChildConsumed && currentState != null);
                    break;
            }

            stateMachine.mIsHandlingEvent = wasHandlingEvent;
        }

        final State getParentState() {
            return mParentState;
        }

    }

    public static interface OnArrivedFinalStateListener {

        void onArrivedFinalState(StateMachine stateMachine);

    }

    private State mCurrentState = STATE_ROOT;
    private State mInitialState = null;

    private boolean mInEnterOrExit = false;
    private boolean mIsHandlingEvent = false;

    private OnArrivedFinalStateListener mListener = null;

    public StateMachine(State initialState) {
        mInitialState = initialState;
    }

    public void start() {
        sendEvent(EVENT_INIT, null);
    }

    /**
     * Jumps straight to the root without calling any onExit, then notifies the listener.
     */
    public void finish() {
        mCurrentState = STATE_ROOT;

        if (mListener != null) {
            mListener.onArrivedFinalState(this);
        }
    }

    public boolean isRunning() {
        return (mCurrentState != STATE_ROOT);
    }

    public void sendEvent(int eventId) {
        sendEvent(eventId, null);
    }

    public void sendEvent(int eventId, Object eventArg) {
        // Events that arrive during a dispatch, such as those sent from a handler, are dropped
        // rather than queued.
        if (!mIsHandlingEvent) {
            mCurrentState.dispatchEvent(this, eventId, eventArg);
        }
    }

    public void setOnArrivedFinalStateListener(OnArrivedFinalStateListener listener) {
        mListener = listener;
    }

}
