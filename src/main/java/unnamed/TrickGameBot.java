package unnamed;

import java.util.Vector;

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
   * @param moveEvt a <code>Object</code> value
   * @param mask Mask
   * @return a <code>Object</code> value
   */
  public static Object getLegalMoves(Object moveEvt, SizeSource mask)
  {
    Vector moves = null;
    GameState state = (GameState)moveEvt;

    Participant participant = state.seats.current();
    int activePlayer = state.seats.activePlayer;

    if(state.redealOffer != null)
    {
      // The redeal owner is asked only to choose yes (1) or no (0), whatever the game state.
      if(mask.size() == state.seats.participant(state.redealOffer.playerIndex).id)
      {
        moves = new Vector();
        moves.addElement(new Integer(0));
        moves.addElement(new Integer(1));
        return moves;
      }
    }

    // Only the seat whose turn it is gets legal moves; every other seat receives null.
    if(mask.size() != participant.id)
    {
      return null;
    }

    switch(state.state)
    {
      case 3:
        // New bids must beat the current minimum by at least 5.
        Vector vec = state.engine.possibleBids(activePlayer,state.engine.minimumBid + 5);
        return vec;

      case 7:
        return state.seats.legalCardsFor(state.seats.leader);

      case 8:
        Vector vector = new Vector();
        moves = state.engine.possibleBids(activePlayer,
                                          state.engine.minimumBid);
        if(moves.size() == 0)
          moves.addElement(new Integer(state.engine.minimumBid));
        return moves;

      case 9:
        return state.engine.playableCards();
      case 10:
        return state.engine.talon.talon();

    }

    return null;
  }

  /// Получение оптимального хода
  public final Object getOptimalMove(Object moveEvt, SizeSource mask)
  {
    GameState state = (GameState)moveEvt;
    int place = mask.size();
    Participant part = state.seats.getById(place);
    if(part == null || !part.isBot)
    {
      logger.error("getOptimalMove(): wrong bot on place: "+place);
      return null;
    }

    if(state.redealOffer != null)
    {
      if(mask.size() == state.seats.participant(state.redealOffer.playerIndex).id)
      {
        // redealQuestion holds the kind of redeal question: 1 on the first deal, 2 after a
        // declined talon, 3 when a marriage is found after the discard; each answer is 1 for
        // redeal and 0 to play on.
        switch(state.redealQuestion)
        {
          case 1:
            Player p = part.player;
            RedealOffer offer = state.redealOffer;
            boolean needRedeal = false;
            int minBet = state.engine.minimumBid;
            Vector hand = part.hand;
            switch(offer.reason)
            {
              // An offer of reason 3 always redeals, and reason 2 redeals only if the hand scores
              // below the minimum bid.
              case 3:
                needRedeal = true;
                break;
              case 2:
                if(p.scorer.score(hand) < minBet)
                  needRedeal = true;
                break;
            }
            return new Integer((needRedeal == true) ? 1 : 0);
          case 2:
            p = part.player;
            boolean needRaspisat = false;
            minBet = state.engine.minimumBid;
            hand = part.hand;
            if(p.scorer.score(hand) < minBet)
              needRaspisat = true;
            return new Integer((needRaspisat == true) ? 1 : 0);
          case 3:
            boolean bidding = false;
            boolean needRemarriage = true;
            p = part.player;
            offer = state.redealOffer;
            hand = part.hand;
            minBet = state.engine.minimumBid;
            if(state.seats.leader == state.redealOffer.playerIndex)
              bidding = true;
            // Keeps the deal only when the redeal owner holds the contract, the offer is not of
            // reason 3 and the hand reaches the minimum bid.
            if(offer.reason != 3 &&
               bidding &&
               p.scorer.score(hand) >= minBet)
              needRemarriage = false;
            return new Integer((needRemarriage == true) ? 1 : 0);
        }
      }
    }

    switch(state.state)
    {
      case 0:
        return null;

      case 3:
        Vector vec;
        vec = state.engine.possibleBids(state.seats.activePlayer,
                                        state.engine.minimumBid + 5);
        // With no bid on offer, 0 (pass) is added so the fallback below never reads firstElement
        // of an empty vector; if passing is not allowed the vector stays empty and firstElement
        // throws.
        if(vec.size() == 0 && part.canPass)
          vec.addElement(new Integer(0));

        Player p = part.player;
        Vector hand = part.hand;
        boolean canPass = part.canPass;
        boolean forced = part.onBarrel;
        int bid = p.scorer.score(hand);
        boolean bidding = true;

        int move = p.pickBid(vec,bid,bidding);
        if(move < 0)
        {
          // With a forced limit, a hand within 35 points of the player's limit is raised to bid
          // the limit itself.
          if(forced && (bid + 35 >= p.limit))
            bid = p.limit;
          // Fallback when the player's own pickBid returns a negative value: pass below the lowest
          // offered bid if passing is allowed, otherwise take the lowest bid; at or above it take
          // the second offered bid if there is one.
          int thres = ((Integer)vec.firstElement()).intValue();
          if(bid < thres)
            move = (canPass == true) ? 0 : thres;
          else if(bid == thres)
            move = bid;
          else
            move = (vec.size() > 1) ?
                      ((Integer)vec.elementAt(1)).intValue() :
                      thres;
        }

        return new Integer(move);

      case 4:
        return new Integer(part.player.rng.nextInt(2));

      case 7:
        hand = part.hand;
        Vector pos = part.player.selectCards(hand);
        int discards = 0;
        for(int i=0; i < pos.size(); i++)
          discards |= (1<<hand.indexOf(pos.elementAt(i)));
        return new Integer(discards);

      case 8:
        Vector moves =
                (Vector)getLegalMoves(moveEvt,part);
        p = part.player;
        hand = part.hand;
        forced = part.onBarrel;
        bid = p.scorer.score(hand);
        bidding = false;

        move = p.pickBid(moves,bid,bidding);
        if(move < 0)
        {
          if(forced && (bid + 35 >= p.limit))
            bid = p.limit;
          // Confirming a contract never goes below the lowest legal bid; getLegalMoves adds
          // minimumBid when the list is empty, so firstElement is always present here.
          int thres = ((Integer)moves.firstElement()).intValue();
          if(bid < thres)
            move = thres;
          else
            move = bid;
        }

        return new Integer(move);

      case 9:
        return new Integer(part.player.chooseCard(state.playableCards, part.hand));

      case 10:
        p = part.player;
        boolean redeal = p.wantsRedeal(part.hand);

        return new Integer((redeal == true) ? 1 : 0);

      default:
        logger.error("getOptimalMove(): unhandled game state: "+state.state);
        return null;
    }
  }

  public final Object startDeal(Object evt)
  {
    GameState state = dealAndBegin(evt,true);
    return state;
  }

  public final GameState dealAndBegin(Object evt, boolean newDeal)
  {
    GameState state = (GameState)evt;
    state.setState(2);

    if(state.redealt)
    {
      ;
    }else
    {
      if(newDeal)
      {
        // pick a random dealer for the first deal, otherwise pass the deal on
        Engine dealing = state.engine;
        int dealer = dealing.match.dealer;
        int nextDealer;
        if(dealer == -1)
        {
          // Any place may deal first.
          nextDealer = dealing.rng.nextInt(dealing.match.playerCount());
        }else
        {
          // Passes the deal to the next place, wrapping around: dealer 3 of 4 becomes 0.
          dealer++;
          nextDealer = dealer % dealing.match.playerCount();
        }
        dealing.match.dealer = nextDealer;
        // Logs the seat of state.seats.dealer, which is read from seats rather than from the
        // match.dealer just assigned.
        logger.info("dealer at place #"+
          state.seats.participant(state.seats.dealer).id);
      }

      // The first bidder is remembered in maxBet and leads bidding; on a finished state it keeps
      // its earlier value.
      state.firstBidder = state.seats.firstBidder();
    }

    state.engine.talon.setTrumpSuit(-1);
    // Marks every suit and rank unplayed again; 4 suits by 6 ranks.
    state.engine.playedCards = new byte[4][6]; // reset the played cards table

    if(newDeal)
    {
      state.engine.match.prepareRound();
      state.engine.talon.reset();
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

    state.redealt = false;

    if(state.options.redealing)
    {
      state.redealOffer = state.engine.findRedeal(false);
      if(state.redealOffer != null)
        state.redealQuestion = 1;
    }

    // The opening bid is 100 with a short deck and 120 otherwise, and the first bidder is
    // committed to it.
    int bid = state.engine.isGoldSetCompleted() ? 100 : 120;
    logger.info("initial bid: "+bid);
    state.engine.setCurrentBid(bid);
    state.seats.participant(state.seats.firstBidder()).bid = bid;
    logger.info("isBidding = "+state.options.biddingGoldSetAllowed);
    if(state.engine.isGoldSetCompleted() || state.options.biddingGoldSetAllowed)
    {
      logger.info("start bidding");

      state.seats.leader = state.firstBidder;
      state.seats.resetTricks();
      // The first bidder may not pass until someone else bids.
      state.seats.participant(state.firstBidder).canPass = false;
      state.seats.activePlayer = state.seats.nextPlayer(state.firstBidder);

      state.setState(3);
      continueBidding(state);

    }else
    {
      handleGoldSet(state);
    }

    return state;
  }

  /** The golden set: no auction, the first bidder plays the opening bid and leads at once. */
  public static void handleGoldSet(GameState state)
  {
    state.seats.leader = state.firstBidder;
    state.seats.activePlayer = state.seats.leader;
    beginTrickPhase(state);
  }

  private void continueBidding(GameState state)
  {
    Vector bids;
    int as;

    // Skips seats that sat out, passed or are out; the trick phase starts as soon as the engine
    // says bidding is over.
    for( ; ; )
    {
      as = state.seats.activePlayer;
      if(state.seats.participant(as).passed || state.engine.hasPassed(as) ||
         state.seats.isInactive(as))
      {
        state.seats.activePlayer =
          state.seats.nextPlayer(as);

        if(state.engine.isBiddingOver())
        {
          logger.info("bidding completed.");

          state.seats.activePlayer =
            state.seats.leader;
          beginTrickPhase(state);
          return;
        }
        state.setState(3);
        continue;
      }
      break;
    }
    bids = state.engine.possibleBids(as,state.engine.minimumBid + 5);

    String strb = "";
    for(int i=0; i < bids.size(); i++)
      strb = strb + bids.elementAt(i).toString() + " ";
    logger.info("bids for player #"+state.seats.participant(as).id+": "+strb);
  }

  private void handleBid(GameState model)
  {
    Engine engine = model.engine;
    int playerIndex = model.seats.activePlayer;
    Participant player =
      model.seats.participant(playerIndex);

    // A last bid of 0 means a pass: the player sits out the rest of the bidding with bid 0.
    if(model.lastBid == 0)
    {
      player.passed = true;
      player.bid = 0;

    }else // player bid
    {
      int minBid = ScoreUtil.roundScore(model.lastBid);
      engine.setCurrentBid(minBid);

      player.bid = model.lastBid;
      // The raw bid is overwritten at once; the stored bid is the value rounded by ScoreUtil.
      player.bid = minBid;
      player.hasBid = true;
      model.seats.leader = playerIndex;

      // Once someone other than the first bidder bids, the first bidder, who could not pass at the
      // start, may pass.
      if(playerIndex != model.firstBidder)
        model.seats.participant(model.firstBidder).canPass = true;
    }

    if(!engine.isBiddingOver())
    {
      model.seats.activePlayer =
        model.seats.nextPlayer(
          playerIndex
        );

      continueBidding(model);
    }else
    {
      logger.info("bidding completed after players bids");
      model.seats.activePlayer =
        model.seats.leader;

      beginTrickPhase(model);
    }
  }

  private static void beginTrickPhase(GameState state)
  {
    state.engine.talon.setSide(0);

    // Two players choose a talon first (state 4); larger tables go straight to state 5.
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
    Engine ruler = state.engine;
    Engine engine = state.engine;
    boolean hasDiscarded =
      engine.match.participant(engine.match.leader).hasDiscarded();
    Vector talon = ruler.talon.talon();
    String strb = "Talon: ";
    for(int i=0; i < talon.size(); i++)
    {
      // After the leader has discarded, talon cards go to the leader's hand as placeholder
      // Card(-1, -1), yet the log still names the real cards.
      if(hasDiscarded)
        engine.match.giveCard(
          engine.match.leader,
          new Card(-1, -1)
        );

      else
        engine.match.giveCard(
          engine.match.leader,
          (Card)talon.elementAt(i)
        );

      strb = strb + ((Card)talon.elementAt(i)).toString() + " ";
    }

    Match m1 = state.seats;
    ((Participant)m1.participants.elementAt(m1.leader)).sortHand();

    state.setState(7);
  }

  public final Object makeMove(Object evt,
                                SizeSource space1,
                                Object outgoing)
  {
    GameState model = (GameState)evt;

    if(model.redealOffer != null)
    {
      if(space1.size() == model.seats.participant(model.redealOffer.playerIndex).size())
      {
        int need = ((Integer)outgoing).intValue();

        logger.info("move from player "+space1.size()+" redealing: "+((need == 1) ? "yes" : "no")+" cause: "+model.redealOffer.getReason());

        // A yes to redeal ends the deal and clears the redeal question.
        if(need == 1)
        {
          model.redealt = true;
          model.redealOffer = null;
          model.redealQuestion = -1;
          return outgoing;
        }

        boolean replaced = false;
        RedealOffer offer;
        // While answering the talon question, another redeal with a different reason replaces the
        // current one and asks again as type 2.
        if(model.getState() == 10 &&
           (offer = model.engine.findRedeal(true)) != null &&
           offer.getReason() != model.redealOffer.getReason())
        {
          model.redealQuestion = 2;
          model.redealOffer = offer;
          replaced = true;
        }
        if(!replaced)
        {
          model.redealt = false;
          model.redealOffer = null;
        }

        return outgoing;
      }
    }

    switch(model.getState())
    {
      case 3:
        int move = ((Integer)outgoing).intValue();
        logger.info("move from player "+space1.size()+" set bid: "+move);

        Participant participant = null;
        int index = -1;

        int count = model.seats.playerCount();
        for(int i=0; i < count; i++)
        {
          participant = model.seats.participant(i);
          if(participant.size() == space1.size())
          {
            index = i;
            break;
          }
        }

        if(index == -1 || participant == null)
        {
          throw sneakyThrow(new Exception("Couldn't find player with place #" + space1.size()));
        }

        model.lastBid = ScoreUtil.roundScore(move);
        handleBid(model);

        return outgoing;

      case 4:
        move = ((Integer)outgoing).intValue();
        logger.info("move from player "+space1.size()+" select talon: "+move);

        if(move == 0)
        {
          model.engine.talon.setSide(2);
        }else
        {
          model.engine.talon.setSide(5);
        }

        model.setState(5);
        return outgoing;

      case 7:
        Vector cards = (Vector)outgoing;

        Engine engine = model.engine;
        Vector cards1 = cards;
        switch(engine.match.playerCount())
        {
          case 2:
            {
              int j = engine.match.nextPlayer(
                engine.match.leader
              );

              // With two players the first chosen card goes to the opponent and the second is
              // recorded as set aside; ordinary ones are marked played.
              engine.match.giveCard(j,(Card)cards1.elementAt(0));

              Card card1 = (Card)cards1.elementAt(1);
              engine.talon.setAside(card1);

              if(!CardUtil.isSpecial(card1))
              {
                engine.
                  playedCards
                    [card1.suit]
                      [card1.rank] = 1;
              }

              break;
            }

          case 3:
          case 4:
            {
              int j = engine.match.nextPlayer(
                engine.match.leader
              );
                  engine.match.giveCard(j,
                (Card)cards1.elementAt(0));

              int k = engine.match.getPrevious(
                engine.match.leader
              );
              engine.match.giveCard(k,
                (Card)cards1.elementAt(1));
              break;
            }
        }

        // Both chosen cards leave the leader's hand whatever the player count.
        engine.match.
                  removeCard(engine.match.leader,(Card)cards1.elementAt(0));
        engine.match.
                  removeCard(engine.match.leader,(Card)cards1.elementAt(1));

        model.seats.finishDeal();

        if(model.options.redealing)
        {
          model.redealOffer = model.engine.findRedeal(false);
          if(model.redealOffer != null)
            model.redealQuestion = 3;
        }

        // With bidding, the leader must confirm the contract next; otherwise the current bid
        // stands and play starts.
        if(model.engine.isGoldSetCompleted() || model.options.biddingGoldSetAllowed)
        {
          model.setState(8);
          return outgoing;
        }

        int bid1 = model.engine.currentBid();
        model.seats.participant(model.seats.leader).setBid(bid1);
        handleSpectatorSit(model);

        return outgoing;

      case 8:
        int bid = ((Integer)outgoing).intValue();
        logger.info("move from player "+space1.size()+" confirm bid: "+bid);

        int bid_ = model.engine.currentBid();
        // A confirmed bid lower than the current bid is raised to the current bid, so the contract
        // can only rise.
        if(bid < bid_)
          bid = bid_;
        model.engine.setCurrentBid(bid);
        model.seats.participant(model.seats.leader).setBid(model.engine.currentBid());
        handleSpectatorSit(model);

        return outgoing;

      case 9:
        logger.info("move from player "+space1.size()+" trick card: "+outgoing);

        Card trickC = (Card)outgoing;

        Engine rules1 = model.engine;
        Card card = trickC;

        Engine engine2 = rules1;
        Participant mover =
          engine2.match.participant(engine2.match.activePlayer);
        mover.playedCard = card;
        mover.playCard(card);

        engine2.
          playedCards[card.suit][card.rank] = 1;

        int playerIndex = model.seats.activePlayer;
        model.engine.marriageDeclared = false;
        model.engine.setAcesMarriage(false);

        if(playerIndex == model.seats.trickLeader)
        {
          Engine m = model.engine;
          Match table = m.match;
          participant =
            (Participant)table.participants.elementAt(
              table.activePlayer
            );
          int trumpSuit = -1;
          // leading a queen or king of a held marriage announces trump
          if(!participant.hasDiscarded() &&
            (participant.playedCard.rank == 3 ||
             participant.playedCard.rank == 2))
          {
            int search = participant.playedCard.rank == 3 ? 2 : 3;

            Card cc = new Card(search,participant.playedCard.suit);
            if(participant.hand != null &&
               participant.hand.size() > 0 &&
               participant.hand.contains(cc))
            {
              if(participant.tricks > 0)
              {
                trumpSuit = participant.playedCard.suit;
              }
            }
          }

          if(trumpSuit != -1)
          {
            m.marriageDeclared = true;
            m.talon.
              setTrumpSuit(
                trumpSuit
              );
          }

          if(trumpSuit != -1)
          {
            logger.info(
              model.seats.participant(playerIndex).size()+
              " announced trump: "+
              ((Card)outgoing).toString()
            );

            model.
              seats.
                participant(playerIndex).
                addBonus(
                  CardUtil.suitFor(trumpSuit)
                );
          }

          if(model.options.acesMarriageAllowed)
            if(model.engine.hasAceMarriage())
            {
              model.engine.setAcesMarriage(true);
              logger.info(
                model.seats.participant(playerIndex).size()+
                " announced ACES marriage"
              );
              model.
                seats.
                participant(model.seats.activePlayer).
                addBonus(200);

            }
        }

        model.seats.activePlayer =
          model.seats.nextPlayer(
            model.seats.activePlayer
          );

        // Back at the trick leader means everyone has played: the highest card by compareWith
        // under the trump suit wins, and the winner leads next.
        if(model.seats.activePlayer == model.seats.trickLeader)
        {
          model.setState(12);

          // find who takes the trick
          Engine judge = model.engine;
          Card leadCard = judge.match.leadCard();
          int second = judge.match.nextPlayer(judge.match.trickLeader);
          Card secondCard = judge.match.playedCardOf(second);
          int winner;
          if(leadCard.compareWith(secondCard, judge.talon.getTrumpSuit()) < 0)
          {
            if(judge.match.playerCount() == 2)
            {
              winner = second;
            }else
            {
              int third = judge.match.nextPlayer(second);
              winner = secondCard.compareWith(judge.match.playedCardOf(third), judge.talon.getTrumpSuit()) < 0 ?
                         third : second;
            }
          }else if(judge.match.playerCount() != 2)
          {
            int third = judge.match.nextPlayer(second);
            if(leadCard.compareWith(judge.match.playedCardOf(third), judge.talon.getTrumpSuit()) < 0)
              winner = third;
            else
              winner = judge.match.trickLeader;
          }else
          {
            winner = judge.match.trickLeader;
          }
          model.trickWinner = winner;

          Engine scoring = model.engine;
          int points = scoring.match.trickPoints();
          Participant taker;
          // A trick worth 0 points still counts as a trick taken.
          if((taker = scoring.match.participant(model.trickWinner)) != null)
          {
            taker.tricks++;
            taker.addBonus(points);
          }

          model.seats.trickLeader =
            model.trickWinner;
          model.seats.activePlayer =
            model.trickWinner;
        }else
        {
          startTrick(model);
        }

        return outgoing;

      case 10:
        int move1 = ((Integer)outgoing).intValue();
        logger.info("move from player "+space1.size()+" raspisat? "+((move1 == 1) ? "yes" : "no"));

        if(move1 == 1)
        {
          model.setState(11);
          return outgoing;
        }

        takeTalon(model);

        return outgoing;

      default:
        logger.error("makeMove(): invalid game state - "+model.getState());
        throw sneakyThrow(new Exception("invalid game state - "+
                 model.getState()));
    }
  }

  private static void handleSpectatorSit(GameState model)
  {
    model.seats.trickLeader =
      model.seats.leader;
    model.seats.activePlayer =
      model.seats.leader;

    // Trump and round scores are reset so the trick phase starts from no trump.
    model.engine.talon.setTrumpSuit(-1);

    Match m2 = model.seats;
    for(int i=0; i < m2.playerCount(); i++)
    {
      ((Participant)m2.participants.elementAt(i)).bonusCount = 0;
    }

    Match m3 = model.seats;
    for(int i=0; i < m3.playerCount(); i++)
    {
      ((Participant)m3.participants.elementAt(i)).tricks = 0;
    }

    model.trickWinner = -1;
    startTrick(model);
  }

  /**
   * Scores the finished party: a conceded one (state 11) here, a played-out one by Engine.skipParty;
   * then the golden set and the party number move on. Returns the winner of the match, null while
   * nobody has reached the target.
   */
  public static Participant finishParty(GameState tempState)
  {
            if (tempState.state == 11) {
                
                Engine engine = tempState.engine;
                
                int givenUserId = -1;
                Vector scores = new Vector();
                int priceMultiplier = 1;
                int playerCount = engine.match.playerCount();
                
				for (int i = 0; i < playerCount; i++) {
					
					final Participant player = 
						engine.match.participant(i);
					// Each score entry is a flag prefix plus points, packed by Score.encode. The
					// prefix bits mark the dealer, a doubled price, the declarer and barrel
					// events.
					int value = (int)player.totalScore();
					long prefix = 0L;

					if (i == engine.match.dealer) {
						prefix = Engine.DEALER;
					}
					
					// Outside the gold set, prices double. For example, a defender's fixed 60
					// becomes 120.
					if (!engine.isGoldSetCompleted()) {
						priceMultiplier = 2;
						prefix |= Engine.DOUBLED;
					}

					if (engine.match.isInactive(i)) {
						int bonus = 0;
						if (!player.onBarrel) {
							bonus = ScoreUtil.roundScore(engine.talon.getPoints());
						} else if (player.onBarrel) {
							givenUserId = i;
						}
						player.addScore(Score.encode(prefix, value + priceMultiplier * bonus));
					} else {
						
						// The declarer's bid is subtracted from the declarer's total. This block
						// never credits the bid.
						if (i == engine.match.leader) {
							value -= priceMultiplier * 
								engine.minimumBid;

							prefix |= Engine.DECLARER;
	                        
	                        if (player.onBarrel) {
	                        	prefix = Engine.barrelPrefix(
	                        			player, prefix); 
	                        }
	                        
						} else {

							if (!player.onBarrel) {
								value += priceMultiplier * 60;
							} else {
								player.markBarrelParty();
								prefix |= Engine.BARREL_PARTY;
							}
							
							// A player who reaches 880 points climbs on the barrel.
							if (value >= Engine.BARREL) {
								if (!player.onBarrel) {
		                        	player.onBarrel = true;
		                        	player.partiesOnBarrel = 0;
		                        	scores.addElement(new Integer(i));
		                        	value = Engine.BARREL;
		                        	prefix = Score.encode(
		                        			prefix, Engine.BARREL);
		                        } else {
		                        	givenUserId = i;
		                        }
							}
						}
						player.addScore(Score.encode(prefix, value));
					}
				}
                
                engine.applyBarrels(
                		scores, givenUserId);
            } else {
            	tempState.engine.skipParty(
                		tempState.trickWinner);
            }

            tempState.redealt = false;

            Engine tempEngine = tempState.engine;
            // The gold set completes when a multiple of the player count in parties has been
            // played. For example, party 6 with 3 players completes it.
            if (!tempEngine.goldSetCompleted) {
            	tempEngine.goldSetCompleted = 
            		(tempEngine.goldSetActive && 
            		 tempEngine.partyNumber % tempEngine.match.playerCount() == 0);
            }
            
            tempState.engine.storeResults();
            tempState.engine.nextParty();

            return tempState.engine.getWinner();
  }

  /** After a shown trick: the turns reset, the aces marriage ends, and the next trick starts while cards are left. */
  public static void nextTrick(GameState model)
  {
    model.seats.resetTurns();
    model.engine.acesMarriage = false;
    if (model.engine.hasCardsLeft()) {
      startTrick(model);
    }
  }

  public static void startTrick(GameState model)
  {
    model.playableCards =
      model.engine.playableCards();

    model.setState(9);
  }

  public static Move getMoveHint(GameState model)
  {
    Move move = null;

    Participant player = model.seats.current();
    Vector bids;

    // The redeal owner gets no hint while a redeal question is open.
    if(model.redealOffer != null && model.redealOffer.playerIndex == model.seats.activePlayer)
      return null;

    switch(model.state)
    {
      case 3:
        bids = model.engine.possibleBids(model.seats.activePlayer,model.engine.minimumBid + 5);
        if(player.canPass)
          bids.addElement(new Integer(0));
        move = makeBidOption(bids);
        break;

      case 8:
        bids = (Vector)TrickGameBot.getLegalMoves(model,player);
        move = makeBidOption(bids);
        break;

      case 9:
        // A hint is given only when just one card can be played.
        if(model.playableCards != null && model.playableCards.size() == 1)
        {
          move = new Move();
          move.moveType = 9;
          move.card = (Card)model.playableCards.firstElement();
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

    // A bid hint is offered only when exactly one bid is possible.
    if(bids.size() == 1)
    {
      move = new Move();
      move.moveType = 2;
      move.intMove = ((Integer)bids.firstElement()).intValue();
    }

    return move;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased, so the original checked exception propagates as is; the
    // declared RuntimeException return only lets callers write "throw sneakyThrow(...)" so the
    // compiler sees the branch end.
    throw (T)thrown;
  }

}
