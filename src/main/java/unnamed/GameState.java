package unnamed;

import java.util.Vector;

/**
 * Holds the game state.
 * Public fields are exposed to access model aspects.
 */
public final class GameState {
    public StateListener listener = null;
    public int playerCount;
    public int trickWinner;
    public GameRules options;
    public Match seats;
    public RedealOffer redealOffer;
    public Vector winners;
    public Vector playableCards;
    public int variant;
    public int lastBid;
    public int redealQuestion;
    public int firstBidder;

    public int state;
    public boolean redealt = false;
    public Engine engine;

    /** Creates an empty game state. */
    public GameState() {
        // Do nothing.
    }

    public GameState(Object rulesBytes, Context context) {
        // Rules bytes:
        // [playerCount, variant, bots, 1001 points, redealing, aces marriage, golden set,
        // zero golden set, bidding in the golden set]
        byte[] rules = (byte[])rulesBytes ;
        int i ;
        Participant participant ;


        playerCount = rules[0] ;
        variant = rules[1] ;
        options = new GameRules() ;
        // Target points: 1001 or 1000.
        if (rules[3] == 1){
            options.targetPoints = 1001 ;
        }
        else {
            options.targetPoints = 1000 ;
        }
        // Features
        options.redealing = (rules[4] == 1) ;
        options.acesMarriageAllowed = (rules[5] == 1) ;
        options.goldSetAllowed = (rules[6] == 1) ;
        options.zeroGoldSetAllowed = (rules[7] == 1) ;
        options.biddingGoldSetAllowed = (rules[8] == 1) ;

        seats = new Match() ;
        // The engine is built before seats are filled, so it sees the same Match instance that is
        // populated below.
        engine = new Engine(seats, options, context) ;
        // Bit i of the players byte gives seat i + 1 a player.
        for (i = 0; i < playerCount; i++) {
            // Bit 0 maps to seat 1; players byte 0b101 with three seats gives players in seats 1
            // and 3 only.
            if (((rules[2] >> i) & 1) == 1){
                participant = new Participant(i + 1, true) ;
                participant.player = new Player(engine, context) ;
            }
            else {
                participant = new Participant(i + 1, false) ;
            }
            seats.add(participant) ;
        }

        // Moving to state 1 happens before any listener can be set, so no callback fires here.
        setState(1);
    }

    /**
     * Sets the current state.
     *
     * @param toState desired state
     */
    public final void setState(final int toState) {
        // The old value is kept so the listener receives both sides of the transition.
        int fromState = state;
        state = toState;
        if (listener != null) {
            listener.onStateChanged(fromState, toState);
        }
    }

    /**
     * Gets the current state.
     *
     * @return current state
     */
    public final int getState() {
        return state;
    }

}
