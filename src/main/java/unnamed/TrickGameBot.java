/*
 * Runs one deal of a trick-taking card game as a state machine over a GameState, whose numeric
 * state code picks what each call does. dealAndBegin deals the cards, possibly opens a redeal
 * offer, and then either starts bidding or goes straight to the talon for the golden set. makeMove
 * applies one player's move for the current state: a redeal answer, a bid, a talon side, two
 * passed cards, a bid confirmation, a trick card or a concede answer. It then moves the state on.
 * getLegalMoves, getOptimalMove and getMoveHint read the same state to list, choose or suggest
 * moves, and finishParty scores the finished party and advances the golden set and party count.
 */
package unnamed;

import java.util.Vector;

/**
 * Instance methods need the logger, while the static helpers work only on the GameState passed in.
 */
public final class TrickGameBot
{

  private Logger logger;

  /** The bots' context (their random source). */
  public Context context;

  /**
   *
   * @param context Context
   * @param logger Logger
   */
  public TrickGameBot(Context context, Logger logger)
  {
    this.context = context;
    this.logger = logger;
  }

  /**
   *
   * @param game the GameState
   * @param player the player asking; its size is its seat id
   * @return a Vector of the legal moves, or null
   */
  public static Object getLegalMoves(Object game, SizeSource player)
  {
    // Stays null for anyone not on turn, so a null result means the asking player has no move now.
    Vector moves = null;
    GameState state = (GameState)game;

    Participant participant = state.seats.current();
    int activePlayer = state.seats.activePlayer;

    // A pending redeal offer is answered first: its owner gets the choices 0 and 1, and anyone
    // else falls through to the normal turn check below.
    if(state.redealOffer != null)
    {
      if(player.size() == state.seats.participant(state.redealOffer.playerIndex).id)
      {
        moves = new Vector();
        moves.addElement(new Integer(0));
        moves.addElement(new Integer(1));
        return moves;
      }
    }

    // Only the current participant, matched by id against player.size(), gets moves for the state.
    if(player.size() != participant.id)
    {
      return null;
    }

    switch(state.state)
    {
      case 3:
        // Bidding asks the engine with minimumBid + 5 as the bound, so a minimum of 100 passes
        // 105.
        return state.engine.possibleBids(activePlayer,state.engine.minimumBid + 5);

      case 7:
        // The card choice is listed for the seat holding the leader index.
        return state.seats.legalCardsFor(state.seats.leader);

      case 8:
        // Bid confirmation passes minimumBid itself, not minimumBid + 5.
        moves = state.engine.possibleBids(activePlayer,
                                          state.engine.minimumBid);
        // When the engine offers nothing, the current minimum is added so the list is never empty
        // and the leader can at least confirm it.
        if(moves.size() == 0)
          moves.addElement(new Integer(state.engine.minimumBid));
        return moves;

      case 9:
        return state.engine.playableCards();
      case 10:
        return state.engine.talon.talon();

    }

    // Any other state code offers no moves.
    return null;
  }

  /// Получение оптимального хода
  public final Object getOptimalMove(Object game, SizeSource player)
  {
    GameState state = (GameState)game;
    // The bot is looked up by the place number from player.size(); a missing or non-bot
    // participant is logged and gets null.
    int place = player.size();
    Participant bot = state.seats.getById(place);
    if(bot == null || !bot.isBot)
    {
      logger.error("getOptimalMove(): wrong bot on place: "+place);
      return null;
    }

    if(state.redealOffer != null)
    {
      // Any redealQuestion other than 1, 2 or 3 leaves this switch without returning, and the
      // bot's normal move for the state is chosen below.
      if(player.size() == state.seats.participant(state.redealOffer.playerIndex).id)
      {
        // redealQuestion holds the kind of redeal question: 1 after the deal, 2 once the talon
        // is open, 3 after the exchange; each answer is 1 for redeal and 0 to play on.
        switch(state.redealQuestion)
        {
          case 1:
            Player p = bot.player;
            RedealOffer offer = state.redealOffer;
            boolean needRedeal = false;
            int currentBid = state.engine.minimumBid;
            Vector hand = bot.hand;
            switch(offer.reason)
            {
              // An offer of reason 3 always redeals, and reason 2 redeals only if the hand scores
              // below the current bid.
              case 3:
                needRedeal = true;
                break;
              // Offers of any reason other than 2 or 3 keep the deal.
              case 2:
                if(p.scorer.score(hand) < currentBid)
                  needRedeal = true;
                break;
            }
            return new Integer(needRedeal ? 1 : 0);
          case 2:
            p = bot.player;
            boolean weakHand = false;
            currentBid = state.engine.minimumBid;
            hand = bot.hand;
            // After the talon is open, only the hand score decides: below the current bid it asks
            // for a redeal.
            if(p.scorer.score(hand) < currentBid)
              weakHand = true;
            return new Integer(weakHand ? 1 : 0);
          case 3:
            boolean isDeclarer = false;
            boolean redealAfterExchange = true;
            p = bot.player;
            offer = state.redealOffer;
            hand = bot.hand;
            currentBid = state.engine.minimumBid;
            if(state.seats.leader == state.redealOffer.playerIndex)
              isDeclarer = true;
            // Keeps the deal only when the redeal owner holds the contract, the offer is not of
            // reason 3 and the hand reaches the current bid.
            if(offer.reason != 3 &&
               isDeclarer &&
               p.scorer.score(hand) >= currentBid)
              redealAfterExchange = false;
            return new Integer(redealAfterExchange ? 1 : 0);
        }
      }
    }

    switch(state.state)
    {
      case 0:
        return null;

      case 3:
        // Unlike getMoveHint, the pass (0) is added here only when the engine offers no bids and
        // the bot may pass.
        Vector bids = state.engine.possibleBids(state.seats.activePlayer,
                                        state.engine.minimumBid + 5);
        if(bids.size() == 0 && bot.canPass)
          bids.addElement(new Integer(0));

        Player p = bot.player;
        Vector hand = bot.hand;
        boolean canPass = bot.canPass;
        boolean onBarrel = bot.onBarrel;
        // The bot values its hand with its scorer, and that value drives the fallback choice
        // below.
        int bid = p.scorer.score(hand);

        // A negative pickBid result means the player made no choice, and the rules below pick the
        // bid.
        int move = p.pickBid(bids,bid,true);
        if(move < 0)
        {
          // On the barrel, a hand within 35 points of the player's limit is raised to bid the
          // limit itself.
          if(onBarrel && (bid + 35 >= p.limit))
            bid = p.limit;
          // Fallback with bids [105, 110, 115]: a score of 90 passes with 0, or bids 105 if
          // passing is not allowed; a score of 105 bids 105; a score of 130 bids only 110, the
          // second entry, not the full score.
          int lowest = ((Integer)bids.firstElement()).intValue();
          if(bid < lowest)
            move = canPass ? 0 : lowest;
          else if(bid == lowest)
            move = bid;
          else
            move = (bids.size() > 1) ?
                      ((Integer)bids.elementAt(1)).intValue() :
                      lowest;
        }

        return new Integer(move);

      case 4:
        // Picks the talon side at random: 0 or 1, which makeMove turns into side 2 or side 5.
        return new Integer(bot.player.rng.nextInt(2));

      case 7:
        hand = bot.hand;
        Vector chosen = bot.player.selectCards(hand);
        // Packs the chosen cards as bits of their hand positions; cards at index 1 and 4 give 2 |
        // 16 = 18.
        int chosenBits = 0;
        for(int i=0; i < chosen.size(); i++)
          chosenBits |= (1<<hand.indexOf(chosen.elementAt(i)));
        return new Integer(chosenBits);

      case 8:
        // getLegalMoves adds the minimum bid when the engine offers none, so firstElement below
        // has an element whenever the bot is the current participant.
        Vector moves =
                (Vector)getLegalMoves(game,bot);
        p = bot.player;
        hand = bot.hand;
        onBarrel = bot.onBarrel;
        bid = p.scorer.score(hand);

        move = p.pickBid(moves,bid,false);
        if(move < 0)
        {
          if(onBarrel && (bid + 35 >= p.limit))
            bid = p.limit;
          // Bid confirmation falls back to the hand score itself, raised to the lowest legal bid:
          // lowest 100 with score 130 gives 130, and score 90 gives 100.
          int lowest = ((Integer)moves.firstElement()).intValue();
          if(bid < lowest)
            move = lowest;
          else
            move = bid;
        }

        return new Integer(move);

      case 9:
        // Chooses from the playable cards cached by startTrick.
        return new Integer(bot.player.chooseCard(state.playableCards, bot.hand));

      case 10:
        p = bot.player;
        boolean concede = p.wantsToConcede(bot.hand);

        return new Integer(concede ? 1 : 0);

      default:
        logger.error("getOptimalMove(): unhandled game state: "+state.state);
        return null;
    }
  }

  public final Object startDeal(Object game)
  {
    // A fresh deal: the dealer moves on and new cards are dealt.
    return dealAndBegin(game,true);
  }

  public final GameState dealAndBegin(Object game, boolean newDeal)
  {
    GameState state = (GameState)game;
    state.setState(2);

    // After a redeal (redealt true) the dealer and firstBidder from the previous deal are kept.
    if(!state.redealt)
    {
      if(newDeal)
      {
        // pick a random dealer for the first deal, otherwise pass the deal on
        Engine engine = state.engine;
        int dealer = engine.match.dealer;
        int nextDealer;
        // Dealer -1 means no deal has happened yet in the match.
        if(dealer == -1)
        {
          // Any place may deal first.
          nextDealer = engine.rng.nextInt(engine.match.playerCount());
        }else
        {
          // Deal passes to the next place and wraps: with 4 players, dealer 3 becomes 4 % 4 = 0.
          dealer++;
          nextDealer = dealer % engine.match.playerCount();
        }
        engine.match.dealer = nextDealer;
        // Logs the seat of state.seats.dealer; seats is the Match of the engine, so this is the
        // dealer just assigned.
        logger.info("dealer at place #"+
          state.seats.participant(state.seats.dealer).id);
      }

      // The first bidder is remembered in firstBidder and leads bidding; after a redeal
      // (redealt) it keeps its earlier value.
      state.firstBidder = state.seats.firstBidder();
    }

    // Each deal starts with no trump and a zeroed played-card table, indexed [suit][rank] by
    // makeMove.
    state.engine.talon.setTrumpSuit(-1);
    state.engine.playedCards = new byte[4][6]; // reset the played cards table

    // With newDeal false the hands are left as they are; only the resets above and the steps below
    // run.
    if(newDeal)
    {
      state.engine.match.prepareRound();
      state.engine.talon.reset();
      // Two and three players share dealTwo; any other player count deals no cards here.
      switch(state.engine.match.playerCount())
      {
        case 2:
        case 3:
          state.engine.dealTwo();
          break;
        case 4:
          state.engine.dealFour();
          break;
      }
      state.engine.match.finishDeal();
    }

    for(int i=0; i < state.playerCount; i++)
    {
      Participant p = state.seats.participant(i);
      Vector cards = p.hand;

      String hand = "";

      for(int j=0; j < cards.size(); j++)
        hand = hand + cards.elementAt(j).toString() + " ";
      logger.info("hand #"+ p.id +": "+ hand);

    }

    // Cleared so that the next call moves the dealer on again unless a new redeal is accepted.
    state.redealt = false;

    // A redeal offer found right after the deal is put to its owner as question 1, before any bid
    // is made.
    if(state.options.redealing)
    {
      state.redealOffer = state.engine.findRedeal(false);
      if(state.redealOffer != null)
        state.redealQuestion = 1;
    }

    // The opening bid is 100 once the golden set is over and 120 during it, and the first
    // bidder is committed to it.
    int bid = state.engine.isGoldSetCompleted() ? 100 : 120;
    logger.info("initial bid: "+bid);
    state.engine.setCurrentBid(bid);
    // The first bidder starts holding the opening bid, so it already leads the auction.
    state.seats.participant(state.seats.firstBidder()).bid = bid;
    logger.info("isBidding = "+state.options.biddingGoldSetAllowed);
    // The auction runs after the golden set, or during it when the option allows bidding;
    // otherwise the golden set path skips bidding.
    if(state.engine.isGoldSetCompleted() || state.options.biddingGoldSetAllowed)
    {
      logger.info("start bidding");

      // The first bidder starts as leader and may not pass until another seat bids, which
      // handleBid allows.
      state.seats.leader = state.firstBidder;
      state.seats.resetBidding();
      state.seats.participant(state.firstBidder).canPass = false;
      // Bidding begins with the seat after the first bidder.
      state.seats.activePlayer = state.seats.nextPlayer(state.firstBidder);

      state.setState(3);
      // May skip passed or inactive seats and go straight to the talon phase if the engine reports
      // bidding over.
      continueBidding(state);

    }else
    {
      handleGoldSet(state);
    }

    return state;
  }

  /** The golden set: no auction, the first bidder plays the opening bid and goes to the talon. */
  public static void handleGoldSet(GameState state)
  {
    // No bidding happens, so the first bidder is leader and also acts first in the talon phase.
    state.seats.leader = state.firstBidder;
    state.seats.activePlayer = state.seats.leader;
    beginTalonPhase(state);
  }

  private void continueBidding(GameState state)
  {
    Vector bids;
    int index;

    // Skips seats that sat out, passed or are out; the talon phase starts as soon as the engine
    // says bidding is over.
    for( ; ; )
    {
      index = state.seats.activePlayer;
      if(state.seats.participant(index).passed || state.engine.hasPassed(index) ||
         state.seats.isInactive(index))
      {
        state.seats.activePlayer =
          state.seats.nextPlayer(index);

        if(state.engine.isBiddingOver())
        {
          logger.info("bidding completed.");

          state.seats.activePlayer =
            state.seats.leader;
          beginTalonPhase(state);
          return;
        }
        // State 3 is set again after each skipped seat, so bidding resumes at the seat found by
        // this loop.
        state.setState(3);
        continue;
      }
      // Stops at the first seat that may still bid, and that seat's turn waits for makeMove.
      break;
    }
    // These bids are computed only to be logged; the player's move arrives later through makeMove.
    bids = state.engine.possibleBids(index,state.engine.minimumBid + 5);

    String bidList = "";
    for(int i=0; i < bids.size(); i++)
      bidList = bidList + bids.elementAt(i).toString() + " ";
    logger.info("bids for player #"+state.seats.participant(index).id+": "+bidList);
  }

  private void handleBid(GameState state)
  {
    Engine engine = state.engine;
    int playerIndex = state.seats.activePlayer;
    Participant player =
      state.seats.participant(playerIndex);

    // A last bid of 0 means a pass: the player sits out the rest of the bidding with bid 0.
    if(state.lastBid == 0)
    {
      player.passed = true;
      player.bid = 0;

    }else // player bid
    {
      // Rounding happens here as well as in makeMove, so the engine's current bid is always a
      // rounded value.
      int roundedBid = ScoreUtil.roundScore(state.lastBid);
      engine.setCurrentBid(roundedBid);

      player.bid = state.lastBid;
      // The raw bid is overwritten at once; the stored bid is the value rounded by ScoreUtil.
      player.bid = roundedBid;
      player.hasBid = true;
      // The last seat to bid becomes leader, which ends up as the declarer when bidding closes.
      state.seats.leader = playerIndex;

      // Once another seat has bid, the first bidder is no longer bound to its opening bid and may
      // pass.
      if(playerIndex != state.firstBidder)
        state.seats.participant(state.firstBidder).canPass = true;
    }

    // While bidding is open, the turn passes to the next seat; when it closes, the leader takes
    // the turn and the talon phase starts.
    if(!engine.isBiddingOver())
    {
      state.seats.activePlayer =
        state.seats.nextPlayer(
          playerIndex
        );

      continueBidding(state);
    }else
    {
      logger.info("bidding completed after players bids");
      state.seats.activePlayer =
        state.seats.leader;

      beginTalonPhase(state);
    }
  }

  private static void beginTalonPhase(GameState state)
  {
    // Side 0 means no side chosen yet; with two players the state 4 move sets side 2 or 5.
    state.engine.talon.setSide(0);

    switch(state.playerCount)
    {
      case 2:
        state.setState(4);
        break;

      default:
        state.setState(5);
    }
  }

  public static void takeTalon(GameState state)
  {
    Engine engine = state.engine;
    boolean isHandHidden =
      engine.match.participant(engine.match.leader).isHandHidden();
    // Every talon card goes to the leader, one by one.
    Vector talon = engine.talon.talon();
    for(int i=0; i < talon.size(); i++)
    {
      // When the leader's hand is hidden, talon cards go to it as placeholder Card(-1, -1).
      if(isHandHidden)
        engine.match.giveCard(
          engine.match.leader,
          new Card(-1, -1)
        );

      else
        engine.match.giveCard(
          engine.match.leader,
          (Card)talon.elementAt(i)
        );
    }

    // The leader's hand is re-sorted after the talon cards are added.
    state.seats.participant(state.seats.leader).sortHand();

    // The next move is the leader's choice of two cards to give away.
    state.setState(7);
  }

  public final Object makeMove(Object game,
                                SizeSource player,
                                Object outgoing)
  {
    GameState state = (GameState)game;

    if(state.redealOffer != null)
    {
      // Only the redeal offer's owner answers here; the state code is not changed by any answer.
      if(player.size() == state.seats.participant(state.redealOffer.playerIndex).size())
      {
        int answer = ((Integer)outgoing).intValue();

        logger.info("move from player "+player.size()+" redealing: "+((answer == 1) ? "yes" : "no")+" cause: "+state.redealOffer.getReason());

        // Accepting marks the deal as redealt, so the next dealAndBegin keeps the dealer and first
        // bidder.
        if(answer == 1)
        {
          state.redealt = true;
          state.redealOffer = null;
          state.redealQuestion = -1;
          return outgoing;
        }

        boolean replaced = false;
        RedealOffer offer;
        // Declining in state 10 may put a new offer of a different reason to the player as
        // question 2; otherwise the offer is dropped.
        if(state.getState() == 10 &&
           (offer = state.engine.findRedeal(true)) != null &&
           offer.getReason() != state.redealOffer.getReason())
        {
          state.redealQuestion = 2;
          state.redealOffer = offer;
          replaced = true;
        }
        if(!replaced)
        {
          state.redealt = false;
          state.redealOffer = null;
        }

        return outgoing;
      }
    }

    switch(state.getState())
    {
      case 3:
        int move = ((Integer)outgoing).intValue();
        logger.info("move from player "+player.size()+" set bid: "+move);

        Participant participant = null;
        int index = -1;

        // The mover is searched by size() only to check that it sits at the table; bidding itself
        // acts on the active seat.
        int count = state.seats.playerCount();
        for(int i=0; i < count; i++)
        {
          participant = state.seats.participant(i);
          if(participant.size() == player.size())
          {
            index = i;
            break;
          }
        }

        if(index == -1 || participant == null)
        {
          // A checked Exception is thrown through sneakyThrow, so makeMove needs no throws clause.
          throw sneakyThrow(new Exception("Couldn't find player with place #" + player.size()));
        }

        // The submitted bid is rounded before handleBid records it, and handleBid then starts the
        // next bidder or the talon phase.
        state.lastBid = ScoreUtil.roundScore(move);
        handleBid(state);

        return outgoing;

      case 4:
        move = ((Integer)outgoing).intValue();
        logger.info("move from player "+player.size()+" select talon: "+move);

        // A choice of 0 takes talon side 2, and any other value takes side 5.
        if(move == 0)
        {
          state.engine.talon.setSide(2);
        }else
        {
          state.engine.talon.setSide(5);
        }

        state.setState(5);
        return outgoing;

      case 7:
        // The move is two cards: element 0 goes to the seat after the leader, and element 1 goes
        // to the seat before it, or is set aside with two players.
        Vector cards = (Vector)outgoing;

        Engine engine = state.engine;
        switch(engine.match.playerCount())
        {
          case 2:
            {
              int next = engine.match.nextPlayer(
                engine.match.leader
              );

              engine.match.giveCard(next,(Card)cards.elementAt(0));

              Card asideCard = (Card)cards.elementAt(1);
              engine.talon.setAside(asideCard);

              // A face-up set-aside card counts as played in the played-card table.
              if(!CardUtil.isHidden(asideCard))
              {
                engine.
                  playedCards
                    [asideCard.suit]
                      [asideCard.rank] = 1;
              }

              break;
            }

          case 3:
          case 4:
            {
              int next = engine.match.nextPlayer(
                engine.match.leader
              );
                  engine.match.giveCard(next,
                (Card)cards.elementAt(0));

              int previous = engine.match.previousPlayer(
                engine.match.leader
              );
              engine.match.giveCard(previous,
                (Card)cards.elementAt(1));
              break;
            }
        }

        // Both cards leave the leader's hand after they have been handed out.
        engine.match.
                  removeCard(engine.match.leader,(Card)cards.elementAt(0));
        engine.match.
                  removeCard(engine.match.leader,(Card)cards.elementAt(1));

        state.seats.finishDeal();

        // A redeal offer found after the exchange is put as question 3.
        if(state.options.redealing)
        {
          state.redealOffer = state.engine.findRedeal(false);
          if(state.redealOffer != null)
            state.redealQuestion = 3;
        }

        // Games with bidding let the leader confirm or raise the bid in state 8; otherwise the
        // current bid is fixed and play starts.
        if(state.engine.isGoldSetCompleted() || state.options.biddingGoldSetAllowed)
        {
          state.setState(8);
          return outgoing;
        }

        state.seats.participant(state.seats.leader).setBid(state.engine.currentBid());
        beginPlay(state);

        return outgoing;

      case 8:
        int bid = ((Integer)outgoing).intValue();
        logger.info("move from player "+player.size()+" confirm bid: "+bid);

        int currentBid = state.engine.currentBid();
        // A confirmation can't lower the bid: with 120 current, 110 is raised to 120 and 130 stays
        // 130.
        if(bid < currentBid)
          bid = currentBid;
        state.engine.setCurrentBid(bid);
        state.seats.participant(state.seats.leader).setBid(state.engine.currentBid());
        beginPlay(state);

        return outgoing;

      case 9:
        logger.info("move from player "+player.size()+" trick card: "+outgoing);

        Card card = (Card)outgoing;

        Engine rules = state.engine;
        // The card comes from the engine's active player, who is marked as having played it.
        Participant mover =
          rules.match.participant(rules.match.activePlayer);
        mover.playedCard = card;
        mover.playCard(card);

        rules.
          playedCards[card.suit][card.rank] = 1;

        int playerIndex = state.seats.activePlayer;
        // Both marriage flags are cleared before each card and set again only if this card
        // announces one.
        state.engine.marriageDeclared = false;
        state.engine.setAcesMarriage(false);

        // Announcements are checked only for the card that leads the trick.
        if(playerIndex == state.seats.trickLeader)
        {
          participant =
            rules.match.participant(
              rules.match.activePlayer
            );
          int trumpSuit = -1;
          // leading a queen or king of a held marriage announces trump
          if(!participant.isHandHidden() &&
            (participant.playedCard.rank == 3 ||
             participant.playedCard.rank == 2))
          {
            // A queen or king (rank 3 or 2) needs its partner rank in the same suit: leading rank
            // 3 looks for rank 2.
            int partnerRank = participant.playedCard.rank == 3 ? 2 : 3;

            Card partner = new Card(partnerRank,participant.playedCard.suit);
            if(participant.hand != null &&
               participant.hand.size() > 0 &&
               participant.hand.contains(partner))
            {
              // The marriage declares trump only after the player has already taken a trick, so
              // none can be declared on the first lead of a deal.
              if(participant.tricks > 0)
              {
                trumpSuit = participant.playedCard.suit;
              }
            }
          }

          if(trumpSuit != -1)
          {
            rules.marriageDeclared = true;
            rules.talon.
              setTrumpSuit(
                trumpSuit
              );
          }

          if(trumpSuit != -1)
          {
            logger.info(
              state.seats.participant(playerIndex).size()+
              " announced trump: "+
              card.toString()
            );

            // The player who declared trump gets the marriage's value as a bonus.
            state.
              seats.
                participant(playerIndex).
                addBonus(
                  CardUtil.marriageValue(trumpSuit)
                );
          }

          if(state.options.acesMarriageAllowed)
            if(state.engine.hasAceMarriage())
            {
              state.engine.setAcesMarriage(true);
              logger.info(
                state.seats.participant(playerIndex).size()+
                " announced ACES marriage"
              );
              // The aces marriage bonus is a fixed 200, added to the active seat, which is still
              // the leading player here.
              state.
                seats.
                participant(state.seats.activePlayer).
                addBonus(200);

            }
        }

        state.seats.activePlayer =
          state.seats.nextPlayer(
            state.seats.activePlayer
          );

        // Turn back at the trick leader means every seat has played a card, so the trick is
        // settled.
        if(state.seats.activePlayer == state.seats.trickLeader)
        {
          state.setState(12);

          // find who takes the trick
          Card leadCard = rules.match.leadCard();
          int second = rules.match.nextPlayer(rules.match.trickLeader);
          Card secondCard = rules.match.playedCardOf(second);
          int winner;
          // A negative compareWith means the first card loses to the second under the trump suit.
          // At most three cards are compared: lead against second, then the better one against the
          // third. With three players, if the lead beats the second but loses to the third, the
          // third seat wins.
          if(leadCard.compareWith(secondCard, rules.talon.getTrumpSuit()) < 0)
          {
            if(rules.match.playerCount() == 2)
            {
              winner = second;
            }else
            {
              int third = rules.match.nextPlayer(second);
              winner = secondCard.compareWith(rules.match.playedCardOf(third), rules.talon.getTrumpSuit()) < 0 ?
                         third : second;
            }
          }else if(rules.match.playerCount() != 2)
          {
            int third = rules.match.nextPlayer(second);
            if(leadCard.compareWith(rules.match.playedCardOf(third), rules.talon.getTrumpSuit()) < 0)
              winner = third;
            else
              winner = rules.match.trickLeader;
          }else
          {
            winner = rules.match.trickLeader;
          }
          state.trickWinner = winner;

          // The trick's points go to the winner as a bonus, together with one more trick.
          int points = rules.match.trickPoints();
          // A trick worth 0 points still counts as a trick taken.
          Participant taker = rules.match.participant(state.trickWinner);
          if(taker != null)
          {
            taker.tricks++;
            taker.addBonus(points);
          }

          // The winner leads next, and state 12 holds until nextTrick starts a new trick.
          state.seats.trickLeader =
            state.trickWinner;
          state.seats.activePlayer =
            state.trickWinner;
        }else
        {
          // Otherwise the next seat plays, and its playable cards are refreshed.
          startTrick(state);
        }

        return outgoing;

      case 10:
        int concede = ((Integer)outgoing).intValue();
        logger.info("move from player "+player.size()+" raspisat? "+((concede == 1) ? "yes" : "no"));

        if(concede == 1)
        {
          // Conceding ends play and leaves state 11 for finishParty to score.
          state.setState(11);
          return outgoing;
        }

        // Declining takes the talon into the leader's hand and goes to the card choice (state 7).
        takeTalon(state);

        return outgoing;

      default:
        logger.error("makeMove(): invalid game state - "+state.getState());
        throw sneakyThrow(new Exception("invalid game state - "+
                 state.getState()));
    }
  }

  private static void beginPlay(GameState state)
  {
    // The declarer leads the first trick.
    state.seats.trickLeader =
      state.seats.leader;
    state.seats.activePlayer =
      state.seats.leader;

    state.engine.talon.setTrumpSuit(-1);

    for(int i=0; i < state.seats.playerCount(); i++)
    {
      // Bonuses and trick counts restart at 0 each deal, so the marriage rule in makeMove (tricks
      // > 0) and trick points count only this deal.
      state.seats.participant(i).bonusCount = 0;
    }

    for(int i=0; i < state.seats.playerCount(); i++)
    {
      state.seats.participant(i).tricks = 0;
    }

    state.trickWinner = -1;
    startTrick(state);
  }

  /**
   * Scores the finished party: a conceded one (state 11) here, a played-out one by
   * Engine.scoreParty; then the golden set and the party number move on. Returns the winner of
   * the match, null while nobody has reached the target.
   */
  public static Participant finishParty(GameState state)
  {
            if (state.state == 11) {
                
                Engine engine = state.engine;
                
                int barrelDefender = -1;
                Vector climbers = new Vector();
                int priceMultiplier = 1;
                int playerCount = engine.match.playerCount();
                
				// priceMultiplier and the DOUBLED flag depend only on the golden set, so they are
				// the same for every seat.
				for (int i = 0; i < playerCount; i++) {
					
					final Participant player = 
						engine.match.participant(i);
					int value = (int)player.totalScore();
					long prefix = 0L;

					if (i == engine.match.dealer) {
						prefix = Engine.DEALER;
					}
					
					// During the golden set, prices double. For example, a defender's fixed 60
					// becomes 120.
					if (!engine.isGoldSetCompleted()) {
						priceMultiplier = 2;
						prefix |= Engine.DOUBLED;
					}

					// An inactive seat gains the rounded talon points, times the multiplier,
					// unless it is on the barrel; then it is remembered as barrelDefender.
					if (engine.match.isInactive(i)) {
						int bonus = 0;
						if (!player.onBarrel) {
							bonus = ScoreUtil.roundScore(engine.talon.getPoints());
						} else {
							barrelDefender = i;
						}
						player.addScore(Score.encode(prefix, value + priceMultiplier * bonus));
					} else {
						
						// The leader loses its bid: in the golden set, 500 points against a bid of
						// 120 gives 500 − 240 = 260.
						if (i == engine.match.leader) {
							value -= priceMultiplier * 
								engine.minimumBid;

							prefix |= Engine.DECLARER;
	                        
	                        if (player.onBarrel) {
	                        	prefix = Engine.barrelPrefix(
	                        			player, prefix); 
	                        }
	                        
						} else {

							// A defender off the barrel gets a fixed 60; one on the barrel gets
							// nothing added and is marked as playing a barrel party.
							if (!player.onBarrel) {
								value += priceMultiplier * 60;
							} else {
								player.markBarrelParty();
								prefix |= Engine.BARREL_PARTY;
							}
							
							// A player who reaches 880 points climbs on the barrel.
							if (value >= Engine.BARREL) {
								// A defender reaching the barrel for the first time is capped at
								// Engine.BARREL and listed as a climber; one already on it becomes
								// barrelDefender.
								if (!player.onBarrel) {
		                        	player.onBarrel = true;
		                        	player.partiesOnBarrel = 0;
		                        	climbers.addElement(new Integer(i));
		                        	value = Engine.BARREL;
		                        	prefix = Score.encode(
		                        			prefix, Engine.BARREL);
		                        } else {
		                        	barrelDefender = i;
		                        }
							}
						}
						player.addScore(Score.encode(prefix, value));
					}
				}
                
                // Barrel rules are applied once, after every seat is scored, using the climbers
                // and the last barrelDefender found.
                engine.applyBarrels(
                		climbers, barrelDefender);
            } else {
            	state.engine.scoreParty(
                		state.trickWinner);
            }

            state.redealt = false;

            Engine engine = state.engine;
            // Once set, the golden-set flag stays; it is set when the golden set is active and
            // partyNumber is a multiple of the player count, for example 3 or 6 with three
            // players.
            if (!engine.goldSetCompleted) {
            	engine.goldSetCompleted = 
            		(engine.goldSetActive && 
            		 engine.partyNumber % engine.match.playerCount() == 0);
            }
            
            // Results are stored before nextParty moves the party on.
            state.engine.storeResults();
            state.engine.nextParty();

            return state.engine.getWinner();
  }

  /** After a shown trick: the turns reset, the aces marriage ends, and the next trick starts while cards are left. */
  public static void nextTrick(GameState state)
  {
    state.seats.resetTurns();
    state.engine.acesMarriage = false;
    // With no cards left no trick starts and the state is left as it is.
    if (state.engine.hasCardsLeft()) {
      startTrick(state);
    }
  }

  public static void startTrick(GameState state)
  {
    // The playable cards are cached on the state for the bot and for getMoveHint.
    state.playableCards =
      state.engine.playableCards();

    state.setState(9);
  }

  public static Move getMoveHint(GameState state)
  {
    Move move = null;

    Participant player = state.seats.current();
    Vector bids;

    // No hint is given while the active seat owes a redeal answer.
    if(state.redealOffer != null && state.redealOffer.playerIndex == state.seats.activePlayer)
      return null;

    switch(state.state)
    {
      case 3:
        bids = state.engine.possibleBids(state.seats.activePlayer,state.engine.minimumBid + 5);
        // The pass is always offered when allowed, so a single legal bid plus a pass gives no
        // hint.
        if(player.canPass)
          bids.addElement(new Integer(0));
        move = makeBidOption(bids);
        break;

      case 8:
        bids = (Vector)TrickGameBot.getLegalMoves(state,player);
        move = makeBidOption(bids);
        break;

      case 9:
        // A card hint is given only when exactly one card can be played.
        if(state.playableCards != null && state.playableCards.size() == 1)
        {
          move = new Move();
          move.moveType = 9;
          move.card = (Card)state.playableCards.firstElement();
        }
        break;

      default:
        break;
    }

    return move;
  }

  private static Move makeBidOption(Vector bids)
  {
    Move move = null;

    // A bid hint exists only when exactly one bid is possible; moveType 2 carries it as intMove.
    if(bids.size() == 1)
    {
      move = new Move();
      move.moveType = 2;
      move.intMove = (Integer)bids.firstElement();
    }

    return move;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call, so no checked exception needs declaring; the
    // method never returns normally.
    throw (T)thrown;
  }

}
