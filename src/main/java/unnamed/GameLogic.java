/*
 * Runs one card table on the client, either a local game against bots or a server table, and keeps
 * a rule-engine model (gameState) in step with the screen. Every move, whether typed by the user,
 * chosen by a bot, made by automoves or received from the server, is encoded as an ApplyMove and
 * applied through handleMove, so one path updates the engine, the log and the controls. The engine
 * reports each phase change back through onStateChanged, which offers buttons or starts
 * animations. tick() is called every frame: it paces the deal, exchange, gathering and scoring
 * animations through animationPhase, then makes waiting bot, redeal and auto moves. A local game
 * is written by saveState and rebuilt by the constructor through restoreGame. Most methods cast
 * view to GameCanvasView, so a canvas view must be attached before they run.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Table-side controller for one card game. It drives a local game with bots or a remote game fed
 * by server moves, and advances deal, exchange and trick animations from tick(). animationPhase
 * holds the animation or UI phase, and gameState.state holds the rule-engine phase.
 */
public final class GameLogic extends GameTable implements StateListener
{

    /**
     * Milliseconds summed from the timePassed values of tick() at a server table; once it reaches
     * 1000 the sitting-out seat timers are run down and it goes back to 0, so that work happens
     * about once a second.
     */
    private int timerTick = 0;
    
    /**
     * Set by a type 8 move and read again in animationPhase 7, after the exchange animation ends.
     * It must stay unchanged between those two points.
     */
    public Vector exchangedCards;    // хранит ссылку на последний обмен картами (своими или чужими)
    
    /**
     * Shared pool of bot names. dealInitialCards works on a copy and blanks each name it draws, so
     * a game needs no more bots than drawable names, or its draw loop never ends.
     */
    private static final String[] botNames = new String[] { "Alex", "Maria", "Oleg", "Nina", "Pavel" };
    
    /** Объект, управляющий игрой от лица бота. */
    private TrickGameBot bot;

    /**
     * The rule-engine model of the running game. It is null before startGame, after
     * handleMatchOver and after a server game ends without match state, which is why hasGameState
     * and isMyTurn test it first.
     */
    public GameState gameState = null;
    /**
     * The local user's participant: participant 0 in a local game, and the participant whose id
     * equals playerId at a server table. It stays null while the user only watches, and then
     * isMyTurn is false unless the engine reports null at the active index.
     */
    public Participant currentPlayer;

    /**
     * Nine rule bytes handed to the GameState constructor. Byte 0 is the player count, and bytes 3
     * to 8 are 0 or 1 flags taken from preferences (startGame) or from table settings
     * (buildSettings).
     */
    private byte[] rulesBytes = null;
    /**
     * Static, so it is shared by every table; getGameStats creates it the first time it is needed.
     */
    private static GameStats gameStats;
    /**
     * Match progress decoded by loadMatchState from a DataRecord's extra bytes. When it is null,
     * tick's state 14 treats the finished game as the end of the match and tears the table down.
     */
    public MatchState matchState;

    /**
     * True when the constructor received a saved record and tried to restore it, even when the
     * restore failed and was only logged.
     */
    public boolean loaded;
    /**
     * When true, tick() makes the local user's moves whenever TrickGameBot.getMoveHint offers one,
     * and sendMove and setButtonsOnMyMove step aside. A requested change waits in autoMovesPending
     * and only becomes autoMoves when it is not the user's turn or after the user's own bid or
     * card, so the switch never happens halfway through a turn.
     */
    public boolean autoMoves;
    public boolean autoMovesPending;
    /**
     * Set when an aces marriage is declared or restored from a save; onTrickShown clears it after
     * every trick.
     */
    public boolean acesMarriageShown;

    // Счётчик тиков ожидания между шагами анимации и ходами ботов.
    private int moveWaitCounter;
    /** The redeal offer the local user was last asked about (local game). */
    private RedealOffer askedRedeal;

    /**
     * Step driven by tick(): -1 leaves control to the user, 1 makes tick return at once with no
     * game, 2 and 3 deal cards, 4, 9 and 11 wait for card movers, 6 slides exchanged cards and 7
     * applies them, 10 steps a slide, and 12 waits and then starts a deal and moves to 11.
     * onStateChanged sets 8 on entering state 6.
     */
    public int animationPhase;



    /**
     * Seat count and automoves come from stored preferences first. Game type 1 then builds its
     * seats, taking the count from a saved record when there is one, and type 2 builds its rule
     * bytes from the table settings. A saved record is restored last, after the seats it binds to
     * exist.
     */
    public GameLogic(Logger logger, int gameType, TableInfo tableInfo, DataRecord dataRecord) {
        
        super(gameType, tableInfo, logger);
        
        SavedSettings settings = null;
        animationPhase = 1;

        // The stored preference defaults to 3 seats; both counts may be replaced below by the
        // saved record or the table settings.
        playerCount = Preferences.getInt(Keys.PARAMS, "1.0.0", "maxplayers", 3);
        autoMoves = Preferences.getBoolean(Keys.PARAMS, "1.0.0", "automoves", true, true);
        // Pending and applied values start equal, so no automoves switch is waiting.
        autoMovesPending = autoMoves;
        logger.debug(">>>> Load autoMoves from RMS: " + autoMoves);
        maxPlayers = playerCount;

        switch (gameType) {
			case 1:
				
                // The decoded settings are kept and handed to restoreGame, which then needs no
                // second decode. If decoding fails it is only logged: settings stays null and the
                // preference count is kept, so restoreGame decodes the signature itself.
                if (dataRecord != null)
                {
                    try
                    {
                        settings = new SavedSettings();
                        settings.decode(dataRecord.signature);
	                    playerCount = settings.playerCount;
	                    maxPlayers = playerCount;
                    }
                    catch (Exception ex)
                    {
                        logger.error("Error obtaining num players from saved data: " + ex);
                        ex.printStackTrace();
                    }
                }   
                
                // One seat per place. With table info each seat takes the server's seat id and
                // player name, and tableInfo.seats must hold at least maxPlayers entries; without
                // it the ids run from 1 to maxPlayers and the names are empty.
                for (int placeIndex = 0; placeIndex < maxPlayers; ++placeIndex)
                {
                    String playerName;

                    PlayerSeat place = new PlayerSeat((tableInfo != null) ? 
                                                tableInfo.seats[placeIndex].id.intValue() : placeIndex + 1);
                 
                    playerName = (tableInfo != null && tableInfo.seats[placeIndex].detail != null) ? 
                                        tableInfo.seats[placeIndex].detail.name : "";
                    // The name is normalised to "" so that later length and equals checks on
                    // playerNick never see null.
                    playerName = (playerName != null) ? playerName : "";
                    place.playerNick = playerName;                 
                    
                    players.addElement(place);
                }
                break;

            case 2:
				
				// Type 2 builds no seats here. buildSettings may also raise maxPlayers from the
				// table's attribute.
				rulesBytes = buildSettings(tableInfo);
                break;
			default:
				break;
        }
        

        loaded = false;

        // A restore failure is only logged: loaded stays true and the partly rebuilt model is
        // kept.
        if (dataRecord != null)
        {
            loaded = true;

            try
            {
                restoreGame(dataRecord, settings);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                logger.error("MidletGameLogic: Can't load game state!");
            }
        }
    }


	public final void setView(GameCanvasView view){
		this.view = view;
	}

    /*
     * Инициализирует партию. Настройки правил игры для сетевой игры
     * берутся с помощью функции buildSettings.
     */
    public final void startGame(GameEvent event) {
        
        // Builds the bot and the engine model for a new game. A local game then deals at once; a
        // server table binds its occupied seats to engine participants, finds the user's
        // participant, loads the match state and tells the view the party started.
        logger.debug("------> Game Started for "+playerCount);
        // A fresh bot and context per game; the GameState built below shares bot.context with it.
        bot = new TrickGameBot(new Context(), logger);
        animationPhase = -1;    // user interaction
 
        switch (gameType)
        {
        	case 1:
                // Type 1 writes all nine rule bytes from preferences. The stats object is created
                // first so a local game has counters before any move.
                if (gameStats == null)
                {
                    getGameStats();
                }
                // Byte 1 is one less than the player count and byte 2 is fixed. Bytes 7 and 8 stay
                // 0 here, while buildSettings may set them from table attributes.
                rulesBytes = new byte[] {
                        /* 0 */    (byte)playerCount,    
                        /* 1 */    (byte)(playerCount - 1),
                        /* 2 */    14,
                        /* 3 */    (byte)(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "1001points", false, true) ? 1 : 0),    
                        /* 4 */    (byte)(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "redealing", true, true)    ? 1 : 0),    
                        /* 5 */    (byte)(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "acesmarr", true, true)    ? 1 : 0),    
                        /* 6 */    (byte)(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "goldset", false, true)     ? 1 : 0),
                        /* 7 */    0,
                        /* 8 */    0
                };
        		break;
    		case 2:
    			// Type 2 reuses the bytes built by the constructor or updateSettings and only
    			// refreshes the seat count, so those bytes must already exist.
    			rulesBytes[0] = (byte)playerCount;
    			break;
    		default:
    			break;
		}
        
        gameState = new GameState(
                rulesBytes, bot.context);
        // Set before any deal so every phase change the engine raises, including those from
        // dealing, reaches onStateChanged.
        gameState.listener = this;
        
        try
        {
	        // A local game deals and returns here, so the seat binding below is for server tables
	        // only.
	        if (isLocalGame())
			{
				dealInitialCards();
				return;
			}
	        if (isRemoteGame())
	        {
				partyTime = ProfileUtil.getPartyTime(tableInfo.settings);
		        
		        /*
		         * Расставить игроков по местам.
		         */
		        Vector participants = gameState.seats.participants;
				// Seats are walked in order, and each seat with a nickname whose player is not
				// away takes the next engine participant. Example: seats A, empty, B bind A to
				// participant 0 and B to participant 1. The engine must have at least as many
				// participants as such seats.
				for (int i = 0, index = 0; i < players.size(); i++) {
					
					// берем очередной по порядку объект PlayerSeat из коллекции players
					PlayerSeat place = (PlayerSeat) players.elementAt(i);
					logger.debug("placeIdx = " + i
							+ " placeNumber = " + place.seatIndex);
					if (place.playerNick.length() > 0 && !place.isAway) {
						logger.debug("placeIdx = " + i
								+ " playerName = " + place.playerNick);
						/*
						 * Берем очередного по порядку Participant из коллекции
						 */
						Participant participant = (Participant) participants.elementAt(index++);
						logger.debug("Th Player at index = "
									+ (index - 1) + " with name: " + participant.name);
		
						place.clearStatus();
		
						// Привязываем объекты place и player друг к другу
						place.player = participant;
						participant.name = place.playerNick;
						participant.id = place.seatIndex;
					}
				}

		        // The user plays only if their seat id was given to a participant above; otherwise
		        // currentPlayer stays null and the user watches.
		        currentPlayer = gameState.seats.getById(
		            	playerId);
		        
		        if (currentPlayer != null) {
		        	// A seated participant gets status 2 here, while onOwnSitDown gives 1 to a
		        	// user with no participant. The canvas offset is set to the user's seat id.
		        	getSeat(playerId).setSpectatorStatus(2);
		        	((GameCanvasView)view).screenPlaceOffset = playerId;
		        }
		
		        loadMatchState(event.gameData);

				// запуск партии
				view.onPartyStarted();
		        
	        }
	    }
        catch (Exception e)
        {
            // Any failure while starting is logged and written to the game log instead of being
            // thrown, so the table can stay half started.
            String msg = "Error handling party start: " + e.toString();
            logger.error(msg);
            view.appendLog(msg);
            e.printStackTrace();
        }

    }

    /**
     * Sets up a local game: the user takes participant 0 and seat 0 under the last used nickname,
     * each other participant gets a bot name drawn without repeats, and the bot engine deals and
     * starts play.
     */
    private void dealInitialCards() {
        
    	// Создание локального игрока
        currentPlayer = gameState.seats.participant(0);
        currentPlayer.name = AppPrefs.getLastNick();
        PlayerSeat place = (PlayerSeat) players.elementAt(0);
        place.player = currentPlayer;
        place.playerNick = currentPlayer.name;
        
        // Имена для ботов выбираются случайно из списка без повторов
        Vector participants = gameState.seats.participants;
        // A copy is used because drawn names are blanked, which leaves the static pool whole for
        // the next game.
        String[] names = new String[botNames.length];
		System.arraycopy(
			botNames, 0, 
			names, 0, 
			botNames.length);
        
        // Participant i is bound to seat i, so players must hold at least as many seats as the
        // engine has participants.
        for (int i = 1; i < participants.size(); i++)
		{
        	
			Participant participant = (Participant) participants.elementAt(i);
    		
    		String name;
			while (true) {
				// The bound is length - 1, so whether the last entry can be drawn depends on
				// Utils.randomInt's range.
				int pos = Utils.randomInt(names.length - 1);
				name = names[pos];
				if (name.length() != 0) {
					names[pos] = "";
					break;
				}
			}
			
			participant.name = name;
			place = (PlayerSeat) players.elementAt(i);
			place.player = participant;
			place.playerNick = participant.name;

		}

        // A local deal passes true; applyMove calls the same method with false after adding the
        // cards that came in a server move.
        bot.dealAndBegin(gameState, true);        
    }

    /**
     * Starts the deal animation (animationPhase 2). Every hand count goes back to zero, and dealing
     * begins at the match's first-to-deal seat.
     */
    final void startDealAnimation() {
        setWaiting(false);
        ((GameCanvasView)view).inputEnabled = false;
        
        CardBoard board = ((GameCanvasView)view).cardBoard;
        // One count per seat of the cards drawn so far in the animation; tick's phase 2 compares
        // these counts with the hand size to decide when dealing is over.
        board.dealtCounts = new int[board.game.
                       gameState.seats.playerCount()];
        board.stepCount = board.game.
            gameState.seats.firstBidder();
        // Zero, so that the first tick of phase 2 draws a card at once.
        moveWaitCounter = 0;
        animationPhase = 2;
    }
    
    /**
     * Logs the party number and restarts every seat's delay timer from partyTime, which startGame
     * and restoreGame read from the table settings.
     */
    public final void startParty() {

		logger.debug("startParty - set partyTime to " + partyTime);
		view.appendLog(
				Strings.get("\n_party #") +
				partyId + 
				Strings.get(" _started"));

		for (int i = 0; i < players.size(); i++) {
			PlayerSeat seat = (PlayerSeat) players.elementAt(i);
			seat.startDelayTimer(partyTime);
		}

    }
    
    /**
     * Decodes the record's extra bytes as tagged fields: 1 is the game number, each 2 adds a
     * player id, each 3 adds an encoded MatchPlayerState, 4 is the number of wins needed, and
     * other fields are skipped. Repeated fields keep their arrival order, so playerIds[i] matches
     * playerStates[i] only if they were written in the same order. Without extra bytes matchState
     * is left untouched.
     */
    private void loadMatchState(DataRecord dataRecord) throws ProtoParseException
    {
        if (dataRecord != null && dataRecord.extra != null)
        {
            AppContext.getLogger().debug("match state found - loading it");
            
            matchState = new MatchState();
            MatchState state = matchState;
            CodedInputReader reader = CodedInputReader.newInstance(dataRecord.extra);
            // A tag of 0 ends the field list.
            int tag = reader.readTag();
            Vector playerIds = new Vector();
            Vector playerStates = new Vector();
            // номер поля хранится в старших битах тега
            for (; tag != 0; tag = reader.readTag()) {
                // Example: tag 18 is field 2, with wire type 2 in the low three bits.
                int field = tag >>> 3;
                if (field == 1) {
                    state.gameNumber = new Integer(reader.readInt32());
                } else if (field == 2) {
                    playerIds.addElement(new Integer(reader.readInt32()));
                } else if (field == 3) {
                    MatchPlayerState playerState = new MatchPlayerState();
                    playerState.decode(reader.readBytes());
                    playerStates.addElement(playerState);
                } else if (field == 4) {
                    state.winsNeeded = new Integer(reader.readInt32());
                } else {
                    reader.skipField(tag);
                }
            }
            // The vectors are copied into arrays once their sizes are known; a field that never
            // arrived leaves an empty array.
            state.playerStates = new MatchPlayerState[playerStates.size()];
            for (int i = 0; i < playerStates.size(); i++) {
                state.playerStates[i] = (MatchPlayerState) playerStates.elementAt(i);
            }
            state.playerIds = new int[playerIds.size()];
            for (int i = 0; i < playerIds.size(); i++) {
                state.playerIds[i] = ((Integer) playerIds.elementAt(i)).intValue();
            }
            return;
        }
        AppContext.getLogger().debug("No match state found");
    }
    
    /**
     * Rebuilds a saved game. The settings give the rules and the engine fields, each record entry
     * restores one participant with its hand, scores and counters, then seats, talon and engine
     * flags are set. The saved state is entered last, so onStateChanged sees a complete model.
     */
    private void restoreGame(DataRecord record, SavedSettings settings)
    throws ProtoParseException {
        
        if (settings == null) {
        	settings = new SavedSettings();
        	settings.decode(record.signature);
        }
        
        
        loadMatchState(record);
        Context context = new Context();
        bot = new TrickGameBot(context, logger);
        
        // создаем модель
        gameState = new GameState();
        gameState.listener = this;
        
        // настраиваем модель согласно сохраненным данным
        GameRules rules = new GameRules();
        rules.redealing = settings.redealing.booleanValue();
        rules.acesMarriageAllowed = settings.acesMarriageAllowed.booleanValue();
        rules.goldSetAllowed = settings.goldSetAllowed.booleanValue();
        rules.zeroGoldSetAllowed = settings.zeroGoldSetAllowed.booleanValue();
        rules.biddingGoldSetAllowed = settings.biddingGoldSetAllowed.booleanValue();
        // Any saved target other than 1000 is restored as 1001.
        if (settings.targetPoints.intValue() == 1000) {
        	rules.targetPoints = 1000;
        }
        else {
        	rules.targetPoints = 1001;
        }
        
        gameState.options = rules;
        gameState.redealt = settings.redealt.booleanValue();
        gameState.redealQuestion = settings.redealQuestion.intValue();
        gameState.firstBidder = settings.firstBidder.intValue();
        gameState.lastBid = settings.lastBid.intValue();
        gameState.playerCount = settings.playerCount.intValue();
        playerCount = gameState.playerCount;
        gameState.trickWinner = settings.trickWinner.intValue();
        gameState.variant = settings.variant.intValue();
        // A new Match and Engine are built over the restored rules, and the engine shares the
        // bot's context.
        gameState.seats = new Match();
        gameState.engine = new Engine(gameState.seats, gameState.options, context);

        Participant[] participants = new Participant[playerCount];
        logger.debug("playerState size = " + record.entries.length);

        // Becomes true only when some seat's session list carries an automoves parameter. If none
        // does, setAutoMoves(false) runs after the loop, so a restored game never keeps automoves
        // from the preference alone.
        boolean autoMovesRestored = false;

        // record.entries must have at least playerCount entries. Each saved position must
        // be a distinct value in 0..playerCount-1, or a slot in participants stays null and
        // match.add receives null.
        for (int i = 0; i < playerCount; ++i)
        {
        	
            RecordEntry entry = record.entries[i];
            PlayerState playerState = new PlayerState();
            playerState.decode(entry.blob);
        	int id = playerState.id.intValue();
            Participant participant = new Participant(id, playerState.isBot);
            int position = playerState.position.intValue();
            participants[position] = participant;
            
        	participant.boltCount = playerState.boltCount.intValue();
        	participant.barrelCount = playerState.barrelCount.intValue();
        	participant.partiesOnBarrel = playerState.partiesOnBarrel.intValue();
        	participant.bonusCount = playerState.bonusCount.intValue();
        	participant.penaltyCount = playerState.penaltyCount.intValue();
        	participant.bid = playerState.bid.intValue();
        	
        	participant.passed = playerState.passed.booleanValue();
        	participant.hasBid = playerState.hasBid.booleanValue();
        	participant.onBarrel = playerState.onBarrel.booleanValue();

			// Имена игроков устанавливаются из информации о столе
			if (tableInfo != null) {
				for (int j = 0; j < tableInfo.seats.length; j++) {
					if (tableInfo.seats[j].id.intValue() == id) {
						if (tableInfo.seats[j].detail != null) {
							participant.name = tableInfo.seats[j].detail.name;
							ServiceEntry[] sessionParams = tableInfo.seats[j].list;
							if (sessionParams != null) {
								for (int k = 0; k < sessionParams.length; k++) {
									// Any matching seat's automoves value is applied, not only the
									// user's, and a later seat overrides an earlier one.
									if (sessionParams[k].name.equals("automoves")) {
										logger.debug(">>>>>> AutoMoves player session parameter found. Set autoMoves to " + 
												sessionParams[k].data.boolValue);
										setAutoMoves(
												sessionParams[k].data.boolValue.booleanValue());
										autoMovesRestored = true;
									}
								}
								break;
							}
							logger.debug("loadGameState(): player session parameters not found");
						}
						break;
					}
				}
			} else {
				participant.name = entry.info.name;
			}


			//Восстанавливаем руки
	        for (int j = 0; j < playerState.hand.length; ++j)
	        {
	        	CardRecord cardRecord = playerState.hand[j];
	            Card card = new Card(
	            		cardRecord.rank.intValue(), cardRecord.suit.intValue());
	            participant.addCard(card);
	        }
	        
	        if (playerState.lastCard != null) {
	        	CardRecord lastCard = playerState.lastCard;
	        	participant.playedCard = 
	        	new Card(lastCard.rank.intValue(), lastCard.suit.intValue());
	        }

			//Восстанавливаем очки
	        for (int j = 0; j < playerState.scores.length; ++j)
	        {
	        	participant.addScore(playerState.scores[j]);
	        }

        	// Only bots get an AI player. Humans keep a null player.
        	if (participant.isBot) {
	        	participant.player = 
	        	new Player(gameState.engine, context);
        	}

            // getSeat looks the seat up by participant id, so the restored ids must match the
            // seats built by the constructor. A seat that already has a nickname keeps it.
            PlayerSeat place = getSeat(participant.id);
            place.player = participant;
            
            if (place.playerNick.equals("")) {
            	place.playerNick = participant.name;
            }
		
            // инициализируем таймер задержки хода
            if (entry.end != null) {
            	// A saved end time restarts the seat's delay timer from that value; entries
            	// without one leave the timer alone.
            	place.startDelayTimer(entry.end.longValue());
            }

        }

        /*
         * If no autoMoves player's session parameters found - set this parameter to false
         */
		if (!autoMovesRestored) {
			logger.debug("autoMoves absent in session - set it to false");
			setAutoMoves(false);
		}

        // заносим данные об участниках партии
        for (int i = 0; i < playerCount; ++i)
        {
            // Added in saved position order, so the engine indexes below (dealer, leader, trick
            // leader, active player) point at the same participants as when saved.
            gameState.seats.add(participants[i]);
        }

        // заносим данные о состоянии партии
        gameState.seats.dealer = settings.dealer.intValue();
        gameState.seats.leader = settings.declarer.intValue();
        gameState.seats.trickLeader = settings.trickLeader.intValue();
        gameState.seats.activePlayer = settings.activeIndex.intValue();

        // заносим данные об игровом процессе для текущей партии
        Talon engineTalon = gameState.engine.talon;
        Vector talonCards = new Vector();
        
        
        for (int i = 0; i < settings.talon.length; ++i)
        {
            talonCards.addElement(new Card(
            		settings.talon[i].rank.intValue(), settings.talon[i].suit.intValue()));
        }        
        
        engineTalon.setTalon(talonCards);
        engineTalon.setTricksPlayed(settings.tricksPlayed.intValue());
        engineTalon.setTrumpSuit(settings.trump.intValue());

        gameState.engine.goldSetActive = settings.goldSetActive.booleanValue();
        gameState.engine.goldSetCompleted = settings.goldSetCompleted.booleanValue();
        gameState.engine.acesMarriage  = settings.acesMarriage.booleanValue();
        
        // acesMarriageShown mirrors whether an aces marriage was in force when the game was saved.
        acesMarriageShown  = gameState.engine.acesMarriage;
        gameState.engine.marriageDeclared = settings.marriageDeclared.booleanValue();
        // The saved bid is the engine's minimumBid, set back through setCurrentBid.
        gameState.engine.setCurrentBid(
        		settings.bid.intValue());
        gameState.engine.partyNumber = settings.partyNumber.intValue();
        gameState.engine.history = settings.history;
        
        if (settings.redeal != null) {
        	
        	gameState.redealOffer = new RedealOffer();
        	gameState.redealOffer.playerIndex = 
        		settings.redeal.playerIndex.intValue();
        	gameState.redealOffer.setReason(
        		settings.redeal.reason);
        }

        // A restored game starts in user interaction, with no animation running.
        animationPhase = -1;

        if (tableInfo != null) {
			partyTime = ProfileUtil.getPartyTime(tableInfo.settings);
		}
        
        if (isLocalGame()) {
			getGameStats();
		}

        // For state 9 the engine's trick is started before setState, because setState notifies
        // onStateChanged, which at state 9 asks for the legal cards.
        if (settings.state.intValue() == 9) {
        	TrickGameBot.startTrick(gameState);
        }
        // Entered last, so the listener runs with the whole model in place.
        gameState.setState(settings.state.intValue());
        if (isLocalGame()) {
            // the local user holds the first seat, as in dealInitialCards
            currentPlayer = gameState.seats.participant(0);
        }
    }
    
    /**
     * Records the wanted value. It takes effect and is stored in preferences at once only when
     * there is no game or it is not the user's turn; otherwise autoMoveChanged applies it after
     * the user's next bid or card.
     */
    private void setAutoMoves(boolean enabled) {
        autoMovesPending = enabled;
        if (!hasGameState() || !isMyTurn()) {
            this.autoMoves = autoMovesPending;
			Preferences.putBoolean(
            		Keys.PARAMS, "1.0.0", "automoves", 
            		this.autoMoves, true);
        }
    }
    
    /**
     * Use it to take game settings before game started (in startGame() method)
     */
	private byte[] buildSettings(TableInfo tableInfo) {
		
		// Reads the table attributes into a fresh nine-byte array. A missing attribute leaves its
		// byte at 0, so a flag reads as off and byte 0 as no players; startGame overwrites byte 0
		// with playerCount anyway.
		Integer maxPlayersAttr; 
		byte[] settings = new byte[9];

		ServiceBundle prefs = tableInfo.settings;
		Boolean flag;
		// maxPlayers is changed as a side effect; updateSettings compares it with the old value to
		// decide whether seats must be added.
		if ((maxPlayersAttr = ProfileUtil.getIntAttrAlt(prefs, "maxplayers")) != null) {
			maxPlayers = maxPlayersAttr.intValue();
			settings[0] = (byte)maxPlayers;
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "1001points")) != null) {
			settings[3] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "redealing")) != null) {
			settings[4] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "acesmarr")) != null) {
			settings[5] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "goldset")) != null) {
			settings[6] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "zerogoldset")) != null) {
			settings[7] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		if ((flag = ProfileUtil.getBooleanAttr(prefs, "biddinggoldset")) != null) {
			settings[8] = (byte)(flag.booleanValue() ? 1 : 0);
		}

		return settings;
	}    
    
	/**
	 * Shows a yes/no dialog with the reason text; the dialog answers with command 1700 for yes and
	 * 1800 for no.
	 */
	private void askRedeal(int reason) {
        view.showDialog(
		null, redealMessage(reason) + " _redealingcards", 
		new String[] { "_yes", "_no" }, new int[] { 1700, 1800 }, 
		1700, 1800, 2);
	}

	/***
	 * метод вызывается в момент получения хода игрока
	 *
	 * @param moveData данные о ходе игрока
	 * @throws ProtoParseException
	 ********************************************************************/
	public final void handleMove(byte[] moveData, int moverId) throws ProtoParseException {
        // Every move ends up here encoded: from the server, from sendMove in a local game, and
        // from bot and auto moves made in tick. The move type picks the branch, and most branches
        // end in finishMove, which restarts the mover's timer at a server table and offers
        // controls when it is the user's turn.
        ApplyMove move = new ApplyMove();
		move.decode(moveData);
		
		logger.debug("handle move for player #" + moverId + " type = " + move.type);

		switch (move.type) {

			case 1: {
				logger.debug("POCKET received");
				
				// Type 1 starts a round: the dealer index from the move is set before applyMove so
				// the engine deals from that seat.
				gameState.seats.dealer = move.dealer.intValue();
				
				applyMove(move);
				startDealAnimation();
				
				view.repaintGameArea();
				
				clearPrompt();
			}
			break;
				
			case 2: {
				
				// A value of 0 is logged as a pass, any other value as a bid of that amount.
				int bid = move.value.intValue();
				
				Participant player = gameState.seats.current();
				view.appendLog(
						Strings.get(
								(bid == 0)? 
										player.name + ": _pass" :
										player.name + ": _bid " + bid));

				// The move is applied for whichever participant the engine holds as current, not
				// for moverId; moverId only decides whether a waiting automoves switch applies.
				bot.makeMove(gameState, 
						gameState.seats.current(), new Integer(bid));
				autoMoveChanged(moverId);
				// an automatic bid turned the input off until a move comes back, as a card does
				((GameCanvasView)view).inputEnabled = true;
			}
			break;

			case 3: {

				if (gameState.redealOffer != null) {
					
					RedealOffer offer = gameState.redealOffer;
					// Type 3 answers the pending offer on behalf of the participant who holds it,
					// and a value of 1 means redeal.
					int redealAnswer = move.value.intValue();
				
					bot.makeMove(
							gameState, 
							gameState.seats.participant(gameState.redealOffer.playerIndex), 
							new Integer(redealAnswer));
					
					// Пересдача
					if (redealAnswer == 1) {
						
						String message = gameState.seats.participant(offer.playerIndex).name + " _redealcards " + 
								redealMessage(offer.reason);

						// Оповестить других об этом действии.
						if (offer.playerIndex != gameState.seats.indexOf(currentPlayer)) {
							view.showMessage(
									"_th", message, 
									-1, 3000);
						}
						// Every redeal goes into the log, while the popup above appears only when
						// the offer belonged to someone other than the user.
						view.appendLog(Strings.get(message));

						// The local engine deals again and the deal animation runs; the return
						// skips finishMove, since the animation leads into the next turn.
						bot.startDeal(gameState);
						startDealAnimation();
						view.repaintGameArea();
						return;
					}
					
					// When the offer is refused during state 9, the user's legal cards are offered
					// again, because the pending offer had held back the card choice.
					if (gameState.state == 9 && isMyTurn()) {
						((GameCanvasView)view).cardSelection.init((Vector)TrickGameBot.getLegalMoves(gameState, currentPlayer));
		                ((GameCanvasView)view).focusArea(0);
					}
				}
			}
			break;

			case 4: {

				// A redeal announced by the server has the hands redealt, the pending offer
				// cleared and turns reset. The return skips finishMove because the deal animation
				// takes over.
				clearPrompt();

				int inviter = move.initiator.intValue();
				logger.debug("got redealing from #" + inviter);
				int redealCode = move.value.intValue();

				logger.debug(redealMessage(redealCode));
				
				String message = "_player " + 
						gameState.seats.getById(inviter).name + 
						" _redealcards " + redealMessage(redealCode);

				// Оповестить других об этом действии.
				if (isCurrentTable()) {
					view.showMessage("_th", message, 
							-1, 3000);
				}
				view.appendLog(Strings.get(message));

				((GameCanvasView)view).hideDialogs();
				
				// The view is told a party started again, as after the first deal.
				view.onPartyStarted();
				gameState.redealt = true;
				gameState.redealOffer = null;
				
				applyMove(move);

				gameState.seats.resetTurns();
				
				startDealAnimation();
				view.repaintGameArea();
				return;
			}

			case 5: {
				
				// 0 logs the left talon, any other value the right.
				int talonChoice = move.value.intValue();
				
				Participant player = gameState.seats.current();
				
				String message = player.name + " _selected ";
				message += (talonChoice == 0) ? "_left1" : "_right1";
                message += " _talon";
    			view.appendLog(Strings.get(message));

                bot.makeMove(
                		gameState, 
                		gameState.seats.current(), new Integer(talonChoice));
			}
			break;
				
			case 6: {
				
				// Type 6 carries the talon cards: a local game builds it in sendTalonMove from its
				// own engine's talon, and a server table receives it from the server.
				CardRecord[] cards = move.cards;
				Vector talon = new Vector();
				for (int i = 0; i < cards.length; i++) {
					talon.addElement(
						new Card(cards[i].rank.intValue(),
								 cards[i].suit.intValue()));
				}
				gameState.engine.talon.setTalon(talon);

				// The state goes to 6 so that the redeal check runs against the new talon. It then
				// moves to 10. If a redeal was found, the method returns before finishMove, so
				// the bot or user answers the offer first.
				gameState.setState(6);
				// An offer is only looked for when none is pending, and redealQuestion becomes 2
				// when one is found.
				if (gameState.options.redealing && gameState.redealOffer == null) {
					gameState.redealOffer = 
						gameState.engine.findRedeal(true);
					if (gameState.redealOffer != null) {
						gameState.redealQuestion = 2;
					}
				}
				
				gameState.setState(10);
				if (!gameState.engine.isGoldSetCompleted()) {
					if (gameState.engine.isGoldSetCompleted()) {
						TrickGameBot.handleGoldSet(gameState);
					}
				}
				
				StringBuffer talonString = new StringBuffer();
				Vector talonCards = gameState.engine.talon.talon();
				for (int i = 0; i < talonCards.size(); i++) {
					if (i > 0) {
						talonString.append(", ");
					}
					talonString.append(((Card)talonCards.elementAt(i)).getLabel());
				}
				
				// The leader is named as the one taking the talon, and the log lists its cards in
				// order.
				String message = gameState.seats.participant(gameState.seats.leader).name + 
							    " _rectalon: " + talonString.toString();
				view.appendLog(
						Strings.get(message));

				if (gameState.redealOffer != null) {
					return;
				}
				
			}
			break;

			case 7: {

				// Type 7 carries the choice made in state 10 and is applied for the current
				// participant.
				int redealAnswer = move.value.intValue();
				bot.makeMove(gameState, gameState.seats.current(), 
						new Integer(redealAnswer));
			}
			break;

			case 8: {
				CardRecord[] cards = move.cards;
				// Two cards are expected, since the log below reads elements 0 and 1.
				exchangedCards = new Vector(2);

				for (int i = 0; i < cards.length; i++) {
					Card card = new Card(
							cards[i].rank.intValue(), 
							cards[i].suit.intValue());
					exchangedCards.addElement(card);
					
				}
				
				view.appendLog(
						gameState.seats.current().name + 
						Strings.get(" _exchcards: ") + 
						((Card)exchangedCards.elementAt(0)).getLabel() + 
						", " +
						((Card)exchangedCards.elementAt(1)).getLabel());
				
				// The local player's own exchange is applied at once. Another player's exchange is
				// animated first (animationPhase 6), and animationPhase 7 applies it afterwards.
				if (isMyTurn()) {
					bot.makeMove(
							gameState, gameState.seats.current(), exchangedCards);
					break;
				}
				clearPrompt();
				((GameCanvasView)view).cardBoard.startSlide();
		        animationPhase = 6;
			}
			break;

			case 9: {

				// Only the first card in the move is played.
				CardRecord cardRecord = move.cards[0];
				Card card = new Card(
						cardRecord.rank.intValue(), cardRecord.suit.intValue());
				
				String message = gameState.seats.current().name + ": " + card.getLabel();

				// A value marks a declaration together with the card: 1 is a marriage in the
				// card's suit, which becomes trump, and 2 is an aces marriage worth 200.
				if (move.value != null) {

                    int score = -1;
                    
					if (move.value.intValue() == 1) {
						message +=
								", " + Strings.get("_marriage");
						gameState.engine.talon.setTrumpSuit(cardRecord.suit.intValue());
						// The bonus is added here only when the mover is not the local user.
						if (!isMyTurn()) {
							score = CardUtil.marriageValue(cardRecord.suit.intValue());
						}
					}
					else if (move.value.intValue() == 2) {
						message +=
								", " + Strings.get("_caces");
						gameState.engine.acesMarriage = true;
						acesMarriageShown = true;
						if (!isMyTurn()) {
							score = 200;
						}
					}
                        
                    if (score != -1) {
                        // The bonus goes to the active participant, who is still the one playing
                        // this card because makeMove has not run yet.
                        Participant player = 
                            gameState.seats.participant(gameState.seats.activePlayer);
                        player.addBonus(score);
                    }
				}
                
                // Whose turn it was and who led the trick are read before makeMove moves play on,
                // because countMarriageStats needs them as they were when the card was played.
                boolean activePlayerMove = isMyTurn();
                
                boolean leadsTrick = gameState != null && 
        		        gameState.seats.trickLeader == gameState.seats.activePlayer;
                
				bot.makeMove(gameState, 
						gameState.seats.current(), card);
				autoMoveChanged(moverId);

				countMarriageStats(activePlayerMove, leadsTrick);
				
				// Reaching state 12 resets the wait, so tick's pause before the next card move
				// starts from zero.
				if (gameState.state == 12) {
					moveWaitCounter = 0;
				}

				view.appendLog(
						Strings.get(message));
				
				((GameCanvasView)view).inputEnabled = true;
				
			}
			break;

			case 11:
				if (move.value.intValue() == 1) {
					// 11 only asks the user about a redeal offer. No state changes, and
					// finishMove does not run.
					askRedeal(move.reason);
				}
				return;

			default:
				break;
		}
		
		finishMove();
	}
	
	/**
	 * Applies a waiting automoves switch once the user's own bid or card has been handled, and
	 * stores it in preferences; moves by other participants leave it waiting.
	 */
	private void autoMoveChanged(int participantId) {
        if (currentPlayer != null && 
        		currentPlayer.id == participantId) {
            if (autoMovesPending != autoMoves) {
                autoMoves = autoMovesPending;
                logger.debug("Change autoMove by MOVE event: " + autoMoves);
                saveAutoMoves();
            }
        }
    }
	
	/** 
	 * Учитывает в статистике объявленные марьяжи локального игрока.
	 */
	private void countMarriageStats(boolean activePlayerMove, boolean leadsTrick) {
		
       	// Only the local user's own moves in a local game are counted: an aces marriage when the
       	// user led the trick, and a suit marriage counted by the trump suit, 0 to 3.
       	if (isLocalGame() && activePlayerMove) {
			if (gameState.engine.acesMarriage && leadsTrick) {
				StatCounter.incrementStat("_totalmara");
			}
			if (gameState.engine.marriageDeclared) {
               	// Также считаем марьяжи по мастям.
        		switch (gameState.engine.talon.getTrumpSuit()) {
        		case 0:
            		StatCounter.incrementStat("_totalmars");
        			break;
        		case 1:
            		StatCounter.incrementStat("_totalmarc");
        			break;
        		case 2:
            		StatCounter.incrementStat("_totalmard");
        			break;
        		case 3:
            		StatCounter.incrementStat("_totalmarh");
        			break;
        		default:
        			break;
        		}
        	}
		}
		
	}
	
	/**
	 * At a server table the seat of the participant now to move gets its timer start reset to now;
	 * if no seat is found, this is logged and no controls are offered. Then the user's controls
	 * are set up if it is the user's turn.
	 */
	private void finishMove() {
		if (isRemoteGame()) {
			PlayerSeat place = getSeat(
					gameState.seats.current().id);
			if (place == null) {
				logger.error(
						"finishMove(): place for current moving player is NULL");
				return;
			}
			place.timerStart = System.currentTimeMillis();
		}
		setButtonsOnMyMove();
	}

	/**
	 * Applies the server's results for a finished party: each result row is matched to a seat by
	 * nickname, its RESULT value is added to the scores and the difference of the last two totals
	 * is logged, and the bolt and barrel counters are copied. Finally the engine's winner, if any,
	 * becomes the only entry in gameState.winners.
	 */
	public final void handlePartyFinished(
			PlayerResult[] results) {
		
		for (int i = 0; i < results.length; i++) {

			String playerName = results[i].playerName;

			Participant participant = null;

			for (int j = 0; j < players.size(); j++) {
				PlayerSeat seat = (PlayerSeat) players.elementAt(
						j);
				// Matched by nickname, so with duplicate nicknames the first seat wins.
				if (seat.playerNick.equals(playerName)) {
					participant = seat.player;
					break;
				}
			}

			if (participant != null) {
				try {
					// Сохраняем результаты игры за текущего игрока
					for (int j = 0; j < results[i].values.length; j++) {
						if (results[i].values[j].name.equals("RESULT")) {
							participant.addScore(results[i].values[j].data.longValue.longValue());

							String prefix = results[i].playerName + ": ";
							// очки за последнюю партию: разница двух последних записей
							int partyScore;
							// Example: totals 120 then 250 log 130; with a single total it is
							// logged as it is, since previous stays 0.
							int previous = 0;
							if (participant.scores.size() == 0) {
								partyScore = 0;
							} else {
								int latest = (int) ((Long) participant.scores.lastElement()).longValue();
								if (participant.scores.size() > 1) {
									previous = (int) ((Long) participant.scores.elementAt(participant.scores.size() - 2)).longValue();
								}
								partyScore = latest - previous;
							}
							view.appendLog(prefix + partyScore);

						} else if (results[i].values[j].name.equals("numbolts")) {
							participant.boltCount = results[i].values[j].data.intValue.
								intValue();

						} else if (results[i].values[j].name.equals("numbarrels")) {
							participant.barrelCount = results[i].values[j].data.intValue.
								intValue();

						} else if (results[i].values[j].name.equals("numpartiesonbarrel")) {
							participant.partiesOnBarrel = results[i].values[j].data.intValue.
								intValue();
						}
					}
				} catch (NullPointerException npe) {
					// A missing value ends that row's processing; values already applied from the
					// row stay.
					logger.error("handlePartyFinished(): " +
							"npex when retrieve "
							+ "score for " + results[i].playerName);
					npe.printStackTrace();
				}
			} else {
				logger.error("MidletGameLogic.handlePartyFinished(): player " + results[i].playerName +
						" not found!");
			}
		}

		// Подготавливаем данные о победителе, которые будут записаны в
		// модель.
		Participant winner = gameState.engine.getWinner();

		// Without a winner the list is set to null rather than left as it was.
		if (winner != null) {
			gameState.winners = new Vector();
			gameState.winners.addElement(winner);
			return;
		}
		gameState.winners = null;
	}
	
	/**
	 * Turns a redeal reason code into its message; code 3 includes the minimum points for the
	 * current player count.
	 */
	private String redealMessage(
			int redealCode) {
		switch (redealCode) {
		case 1:
			return "В прикупе меньше 5 очков!";
		case 2:
			return "Четыре девятки на руках!";
		case 3:
			return "На руках менее " + 
				RedealOffer.minPoints(gameState.playerCount) + 
				" очков!";
		default:
			return "НЕВЕРНЫЙ ТИП ПЕРЕСДАЧИ: " + redealCode;
		}
	}
	
	/** Раздаёт карты, пришедшие в ходе.
	 * 
	 * @param move - ход
	 */
	private void applyMove(ApplyMove move) {
		
		// Builds the hands from a deal move: the user's own cards come face up in the move, and
		// every other active participant gets face-down cards, then the bot engine starts play.
		gameState.seats.prepareRound();
		
        // currentPlayer is looked up again by playerId before the cards are added to it, so the
        // user must hold a participant when the move carries cards.
        if (move.cards != null && 
                move.cards.length > 0) {
            
        	currentPlayer = gameState.seats.getById(
        			playerId);

            for (int i = 0; i < move.cards.length; i++) {
                Card card = new Card(
                        move.cards[i].rank.intValue(), 
                        move.cards[i].suit.intValue());
                currentPlayer.addCard(card);
            }
        }

        // Остальным игрокам раздаём закрытые карты
        final Vector participants = gameState.seats.participants;
        // One shared card with rank and suit -1 fills every face-down slot; opponents get 9 such
        // cards with two players and 7 otherwise.
        Card hiddenCard = new Card(-1, -1);
        int cardsCount = gameState.playerCount == 2 ? 9 : 7;
        
        for (int i = 0; i < participants.size(); i++)
		{
			Participant player = (Participant) participants.elementAt(
					i);
			// The user and any participant the engine marks inactive receive no face-down cards.
			if (player.id != playerId && !gameState.seats.isInactive(
                    gameState.seats.indexOf(player))) {
				for (int j = 0; j < cardsCount; ++j)
				{
					player.addCard(hiddenCard);
				}
			}
		}
    	
        // Only a deal move (type 1) carries the gold-set flag, and its value must then be present.
        if (move.type == 1) {
            logger.debug("setting isGoldSetCompleted = " + move.value +
                    " on pocket");
            
            gameState.engine.goldSetCompleted =
                    move.value.intValue() == 1;
        }
        bot.dealAndBegin(
                gameState, false);		
	}

    /**
     * Called every frame with the elapsed milliseconds. It runs down sitting-out timers once a
     * second at a server table, handles one queued event, expires seat popups, advances the
     * current animation phase and then reacts to the engine state. Last it makes a waiting bot,
     * redeal or auto move. It returns true after such a move, a new deal or the end of a game, and
     * false on most other paths.
     */
    public final boolean tick(int timePassed)
        throws ProtoParseException {
        
    	if (isRemoteGame()) {
        	
	        timerTick += timePassed;
	        if (timerTick >= 1000) {
	        	
				for (int i = 0; i < players.size(); i++) {
					PlayerSeat seat = 
						(PlayerSeat) 
						players.elementAt(i);
					// Only seats marked sitting out have their timers run down here.
					if (seat != null && seat.isSittingOut) {

						// Обновить таймеры отсутствующего пользователя.
						boolean encashed;
						if (!seat.isSittingOut) {
							encashed = false;
						} else {
	
							long currentTime = System.currentTimeMillis();
							long delta = 
								currentTime - 
								seat.timerStart;
	
							// The time since timerStart comes off the running timer. Type 1 spends
							// the bank first; when the bank goes negative the overdraw comes off
							// the delay timer and the type becomes 2. Types 2 and 4 stop at zero.
							// Example: a bank of 500 with 800 elapsed leaves the bank at 0, cuts
							// the delay by 300 and switches to type 2.
							switch (seat.timerType) {
							case 1:
								seat.timerStart = currentTime;
								seat.bankTimeout -= delta;
								
								if (seat.bankTimeout < 0L) {
									seat.delayTimeout += 
										seat.bankTimeout;
									seat.timerType = 2;
									seat.bankTimeout = 0L;
								}
								encashed = true;
								break;
	
							case 2:
								seat.timerStart = currentTime;
								seat.delayTimeout -= delta;
								
								if (seat.delayTimeout < 0L) {
									seat.delayTimeout = 0L;
								}
								encashed = true;
								break;
								
							case 4:
								seat.timerStart = currentTime;
								seat.actionTimeout -= delta;
								
								if (seat.actionTimeout < 0L) {
									seat.actionTimeout = 0L;
								}
								encashed = true;
								break;

							default:
								encashed = false;
								break;
							}
						}
						if (encashed) {
							GameCanvasView seatView = (GameCanvasView)view;
							seatView.focusPlace(
									seatView.prevIndex(seat.seatIndex));
		                }
					}
				}
				timerTick = 0;
	        }
        }
        
        GameEvent event;
        // At most one queued event is handled per tick.
        if (eventsPending && (event = pollEvent()) != null) {
	        processEvent(event);
        }

        GameCanvasView canvas = (GameCanvasView)view;

        // Гасим истёкшие всплывающие сообщения у мест
        for (int i = 0; i < players.size(); i++) {
        	PlayerSeat seat = (PlayerSeat) players.elementAt(i);
        	boolean expired;
        	// statusCode holds the popup's remaining milliseconds and is counted down by real time
        	// since lastStatusTime; at zero or below the text is dropped and the label area is
        	// refreshed.
        	if (seat.statusText != null && seat.statusCode > 0) {
        		int elapsed = (int) (System.currentTimeMillis() - seat.lastStatusTime);
        		seat.statusCode -= elapsed;
        		seat.lastStatusTime = System.currentTimeMillis();
        		if (seat.statusCode <= 0) {
        			seat.statusCode = 0;
        			seat.statusText = null;
        			expired = true;
        		} else {
        			expired = false;
        		}
        	} else {
        		expired = false;
        	}
        	if (expired) {
        		canvas.focusLabel(canvas.prevIndex(seat.seatIndex));
        	}
        }
        
        // A phase that returns keeps the engine-state checks below from running until its
        // animation ends; a phase that breaks falls through to them.
        switch (animationPhase) {
		
			case 1:
				// Phase 1 means no game at the table, so nothing else runs.
				return false;
			
			case 2: {
			    if (canvas.cardBoard == null) {
			    	return false;
			    }
				// moveWaitCounter is set back to 0 after each step, so this test passes on every
				// tick and one card is drawn per tick.
				if (++moveWaitCounter > 0) {
					CardBoard cardBoard = canvas.cardBoard;
					GameCanvasView boardView = (GameCanvasView) cardBoard.game.view;
					boardView.focusArea(
							boardView.relativeIndex(
									cardBoard.stepCount));

					int seatCount = cardBoard.game.gameState.seats.playerCount();
					// Cards go round the table from the first bidder, and the step wraps after the
					// last seat. Example with 3 seats starting at seat 2: seats 2, 0, 1, 2 and so
					// on.
					cardBoard.dealtCounts[cardBoard.stepCount]++;
					cardBoard.stepCount++;
					if (cardBoard.stepCount > (seatCount - 1)) {
						cardBoard.stepCount = 0;
				    }

			        // Dealing ends once every seat has drawn at least one less than the count
			        // cardCount(0) returns. Example: with 7, the deal ends when each seat has
			        // drawn 6.
			        int cardCount = cardBoard.game.gameState.seats.cardCount(0);
			        boolean dealingComplete = true;
				    for (int i = 0; i < seatCount; i++) {
				    	if (cardBoard.dealtCounts[i] < (cardCount - 1)) {
				    		dealingComplete = false;
				    		break;
				    	}
					}

					if (dealingComplete) {
						cardBoard.game.animationPhase = 3;
						cardBoard.visibleCount = 0;
						cardBoard.dealtCounts = null;
						// the hands are drawn whole from now on
						boardView.focusArea(0);
					}
				    
					moveWaitCounter = 0;
					return false;
				}
				return false;
			}
			
			case 3: {
			    if (canvas.cardBoard == null) {
			    	return false;
			    }
				if (++moveWaitCounter > 0) {
		            CardBoard cardBoard = canvas.cardBoard;
		            
					((GameCanvasView)cardBoard.game.view).focusTable();
					
					// One more talon card is shown per tick, 3 in total or 6 with two players;
					// after the last one, control passes to the user.
					cardBoard.visibleCount++;

					int talonSize = 
						(cardBoard.game.gameState.playerCount == 2) ? 6 : 3;
					if (cardBoard.visibleCount > (talonSize - 1)) {
						
						GameLogic logic = cardBoard.game;
						logic.animationPhase = -1;
						((GameCanvasView)logic.view).inputEnabled = true;
						logic.setWaiting(true);

						// If the engine reached the exchange state during the animation, its
						// notice is replayed, because onStateChanged(7) skipped the animation
						// while animationPhase was not -1.
						if (logic.gameState.state == 7) {
							logic.onStateChanged(7, 7);
						}

					}
					moveWaitCounter = 0;
				}
				return false;
			}

			case 4:
			    // Phase 4 lets the card move finish, then the engine checks below run.
			    if (canvas.cardBoard != null && canvas.cardBoard.isMoving()) {
			    	canvas.cardBoard.finishMove(timePassed);
			        return false;
			    }
				break;
        
			case 6:
			    if (canvas.cardBoard != null && canvas.cardBoard.isSlidingCards()) {

			        CardBoard board = canvas.cardBoard;
			        boolean slideDone = false;
			        GameCanvasView boardView = 
			        	(GameCanvasView) board.game.view;

			        if (board.isSlidingCards()) {
			            
			        	// Two exchanged cards slide, each with an x and a y tween; focusPoint is
			        	// called at each card's position before and after its update.
			        	for (int i = 0; i < 2; i++) {
			        		
			                boardView.focusPoint(
			                        board.slideX[i].getValue(), 
			                        board.slideY[i].getValue());
			                
			                // обе анимации обновляются, без короткого замыкания
			                if (!board.slideX[i].update(timePassed) & 
			                		!board.slideY[i].update(timePassed)) {
			                	// The slide ends as soon as, for either card, both tweens report
			                	// that they no longer update.
			                	slideDone = true;
			                }
			                
			                boardView.focusPoint(
			                		board.slideX[i].getValue(), 
			                		board.slideY[i].getValue());
			            }
			        }

			        if (slideDone) {
						board.game.animationPhase = 7;
						board.slideX = null;
				        board.slideY = null;
			        }
				    return false;
			    }
			    break;
				
			case 7:

				// Phase 7 applies the exchange shown in phase 6. When it is the user's turn,
				// sendMove(-1) sends the marked cards (the index is unused in state 7); otherwise
				// the stored exchangedCards are applied for the current participant.
				animationPhase = -1;
            	if (isMyTurn()) {
            		sendMove(-1);
            		setWaiting(true);            		
            		return false;
            	}
            	
    			bot.makeMove(
    					gameState, 
    					gameState.seats.current(), 
    					exchangedCards);
                gameState.seats.current();
                finishMove();
        		setWaiting(true);
				return false;

			case 9:
			    if (canvas.cardBoard != null && canvas.cardBoard.isMoving()) {
				    CardBoard board = canvas.cardBoard;
				    // Once any of the gathering movers is done, the movers are dropped and phase
				    // 10 starts a slide from offset 0.
				    if (board.anyMoverDone(timePassed)) {

				    	board.moveX = null;
				    	board.moveY = null;
						board.game.animationPhase = 10;
						
				    	board.slideDir = 1;
				    	board.slideOffset = 0;
				    }
				    return false;
			    }
			    break;
			    
			case 10:
			    if (canvas.cardBoard != null && canvas.cardBoard.hasPendingSlide()) {
			        canvas.cardBoard.stepSlide();
			        return false;
			    }
			    break;
        		
			case 11:
			    if (canvas.cardBoard != null && canvas.cardBoard.isMoving()) {
			    	CardBoard board = canvas.cardBoard;
	        		// When the movers finish, control returns to the user and the party is scored.
	        		if (board.anyMoverDone(timePassed)) {
	        			
			        	board.moveX = null;
			        	board.moveY = null;
	        			board.game.setWaiting(true);
	        			((GameCanvasView)board.game.view).inputEnabled = true;
	        			board.game.animationPhase = -1;
	        		    board.game.finishParty();
	        		}
	        		return false;
			    }
			    break;

			case 12:
			    if (canvas.cardBoard == null) {
			    	return false;
			    }
				// Waits more than ten ticks, then starts the board's deal and switches to phase
				// 11.
				if (++moveWaitCounter > 10) {
		        	moveWaitCounter = 0;
		        	canvas.cardBoard.startDeal();
		        	animationPhase = 11;
				}
	        	break;
			
			default:
				break;
		}

		// gameState must be set here; with no game, phase 1 has already returned.
		switch (gameState.state) {
        case 5:
        	if (isLocalGame()) {
        		// A local game has no server to send the talon, so it sends its own engine's talon
        		// as a type 6 move.
        		sendTalonMove();
        		return false;
        	}
        	break;

        case 10:
        	if (canvas.cardBoard != null && canvas.cardBoard.hasPendingSlide()) {
        		canvas.cardBoard.stepSlide();
        		return false;
        	}
        	break;
            
        // Подсчёт очков в раздаче.
        case 11: {
            
            // The current participant is named in the log; the popup is shown only on the table on
            // screen and only when it is not the user's turn.
            String message = this.gameState.seats.current().name + 
                " _raspparty";

        	if (!isMyTurn() && 
        			isCurrentTable()) {
        		view.showMessage("_th", message, -1, 3000);
        	}
			view.appendLog(Strings.get(message));
			finishParty();
			return false;
        }

        case 12:
        	if (canvas.cardBoard == null) {
        		return false;
        	}
        	if (canvas.cardBoard.isMoving()) {
        		canvas.cardBoard.finishMove(timePassed);
        		return false;
        	}
	        // Between card moves more than two ticks pass before the board starts the next move.
	        if (++moveWaitCounter > 2) {
	        	moveWaitCounter = 0;
	        	canvas.cardBoard.startMove();
            }
            return false;

        case 13: {
        	// The next party of a local game: the engine deals, the party is logged and the deal
        	// animation starts.
        	bot.startDeal(this.gameState);
        	view.appendLog(Strings.get("_party #" + this.gameState.engine.partyNumber + " _started"));
        	startDealAnimation();
        	return true;
        }
	        
        case 14: {

	            logger.debug(
	            		"gameUpdate(G_GAME_FINISHED)");
	            
	            // After a game within an unfinished match, only the running match score is shown.
	            // With no match state, a remote table drops its game objects and unbinds the
	            // seats, and offers its seated player the start and stand-up buttons.
	            if (matchState != null && !isMatchOver() &&
	            		isCurrentTable()) {
                    view.showMessage("_th", matchSummary(), -1, -1);
	            } else if (matchState == null) {
	            	showMatchOver();
	            	if (isRemoteGame()) {
	            		bot = null;
	            		this.gameState = null;
	                    playerResults = null;
	                    animationPhase = 1;
	                    for (int i = 0; i < players.size(); i++) {
	                        PlayerSeat place = 
	                            (PlayerSeat) players.elementAt(
	                            		i);
	                        place.player = null;
	                    }
	                    // a seated player may start the next game, as after the server's game over
	                    if (playerId != -1) {
	                        view.onTableState(this);
	                    }
	                    return true;
	            	}

	            }
	            
	        	// Moving to state 0 keeps this branch from running again on the next tick.
	        	gameState.setState(0);

	        	return true;
        }

        default:
        	break;
		}

		// Ходы ботов выполняются с задержкой в несколько тиков
		if (gameState.redealOffer != null) {
			// An offer held by a bot is answered after more than two ticks of waiting;
			// sendRedealMove may decline, returning false, and tick then tries again later.
			Participant offerPlayer = gameState.seats.participant(gameState.redealOffer.playerIndex);
			if (offerPlayer.isBot) {
				if (++moveWaitCounter > 2) {
					moveWaitCounter = 0;
					return sendRedealMove(
							offerPlayer);
				}
			} else if (isLocalGame() && askedRedeal != gameState.redealOffer) {
				// A local game asks its user itself; a remote one waits for the server's move 11.
				askedRedeal = gameState.redealOffer;
				askRedeal(gameState.redealOffer.reason);
			}
		}
		
		// The active participant moves here if it is a bot. Redeal answers and bot moves share one
		// wait counter, and an answered offer returns before this point.
		Participant mover = gameState.seats.participant(gameState.seats.activePlayer);
		if (mover.isBot) {
			if (++moveWaitCounter > 2) {
				moveWaitCounter = 0;
				return sendBotMove(
						mover);
			} 
		} else if (autoMoves && mover == currentPlayer
				&& (isLocalGame() || ((GameCanvasView)view).inputEnabled)) {
			// The forced move of the local user (sendMove skips it) is made here; at a server
			// table it is sent once like any move of the user.
			Move hint = TrickGameBot.getMoveHint(gameState);
			// The hint is asked for on every tick, but only used once the wait has passed.
			if (hint != null && ++moveWaitCounter > 2) {
				moveWaitCounter = 0;
				ApplyMove move = new ApplyMove();
				move.type = hint.moveType;
				move.value = hint.intMove;
				if (hint.card != null) {
					move.cards = new CardRecord[] { new CardRecord(
							new Integer(hint.card.rank), new Integer(hint.card.suit)) };
				}
				if (isRemoteGame()) {
					((GameCanvasView)view).inputEnabled = false;
					// Input was turned off just before sending, so the condition above stops
					// matching until a returned bid or card turns it back on.
					TableClient.sendMove(tableInfo.tableId, move.encode(), new Long(partyId));
					return false;
				}
				handleMove(move.encode(), mover.id);
				return true;
			}
		}
        
		return false;
	}
    
    /**
     * Opens the results window, but only on the table on screen. The caption is the server's end
     * reason, or "ordinary" when no server results were stored.
     */
    private void showMatchOver()
    {
        if (!isCurrentTable())
        {
            return;
        }
        
        String caption = (playerResults != null) ? playerResults[0].endReason : "ordinary";
        
        WindowManager.registerWindow(new GameResultsScreen(
                360, 
                597, 
                this,
                gameType,
                caption), view);
        WindowManager.showWindowById(5122, false, 8, true);
    }

	/**
	 * Asks the bot AI for its choice and sends it through handleMove as if it had arrived, so bot
	 * and human moves share one path. The bot's choice is an index into the options for that state.
	 * Checked exceptions pass through unwrapped.
	 */
	private boolean sendBotMove(Participant botPlayer) {
		try {
	        ApplyMove move = new ApplyMove();
	        Integer choice = 
	        	(Integer) bot.getOptimalMove(
	                    gameState, botPlayer);

	        // The state picks the move type: states 3 and 8 send a bid, 4 a talon choice, 7 the
	        // cards the bot's player selects from its hand, 9 a card and 10 a state-10 choice.
	        // State 0 sends a move with no type set.
	        switch (gameState.state)
	        {
			case 0: {
				break;
			}
	            
	        // Торговля
	        case 3:
	        case 8: {
	                move.type = 2;
	                move.value = choice;
	        } break;

			case 4: {
				move.type = 5;
				move.value = choice;
			}
			break;

	        // Обмен картами
	        case 7: {
	            	
	        	move.type = 8;
	            	
	        	// In state 7 the bot's choice is not used; the cards come from the bot's own
	        	// player object.
	        	Vector cards = botPlayer.player.selectCards(botPlayer.hand);
	        	move.cards = new CardRecord[cards.size()];
	            	
	        	for (int i = 0; i < cards.size(); i++) {
	        		Card card = (Card)cards.elementAt(i);
	        		CardRecord record = new CardRecord(
	                        new Integer(card.rank), 
	                        new Integer(card.suit));
	        		move.cards[i] = record;
	        	}
	        	
	        } break;
	            
	        // Ход картой
	        case 9: {
	            
	            String cards = "";

	            for (int i = 0; i < gameState.playableCards.size(); i++) {
	                Card card = (Card)gameState.playableCards.elementAt(i);
	            		cards += card + " ";
	            }

	            move.type = 9;
	            // For a card move, the bot's choice is an index into gameState.playableCards.
	            Card card = (Card)gameState.playableCards.elementAt(
	                    choice.intValue());
	            CardRecord record = new CardRecord(
	                    new Integer(card.rank), 
	                    new Integer(card.suit));
	            move.cards = new CardRecord[1];
	            move.cards[0] = record;

	        } break;

	        case 10: {

	        	move.type = 7;
	            move.value = choice;
	            
	        } break;

	        default:
	        	throw new Exception(
	                    "gameUpdate() - send bot move: invalid game state: " +
	                    gameState.state);
			}

	        handleMove(
	                move.encode(), botPlayer.id);

	        return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	private boolean sendRedealMove(Participant botPlayer)
	    throws ProtoParseException {
	    
	    // For reason 1 only the leader's bot answers; any other bot returns false and tick keeps
	    // waiting.
	    if (gameState.redealOffer.reason == 1) {
	        if (gameState.seats.indexOf(botPlayer) != gameState.seats.leader)
	        {
	            return false;
	        }
	        
	    }
	    
	    Integer answer = 
	        (Integer)bot.getOptimalMove(
	                gameState, botPlayer);
	    ApplyMove move = new ApplyMove();
	    move.type = 3;
	    move.value = answer;
	    handleMove(move.encode(), botPlayer.id);
	    
	    return true;
	}	

	/**
	 * Clears the local user's prompt (buttons and hint) before a deal or exchange animation.
	 */
	private void clearPrompt() {
		// Both the button row and the hint line are emptied.
		view.clearButtons();
		view.setHint("");
	}

	/**
	 * Cancels the exchange choice: the own hand is offered again with nothing selected.
	 */
	public final void cancelExchange() {
		// The selection is rebuilt from the engine's legal moves for the user, so currentPlayer
		// must be set.
		GameCanvasView canvas = (GameCanvasView) view;
		canvas.cardSelection.init((Vector) TrickGameBot.getLegalMoves(gameState, currentPlayer));
		canvas.focusArea(0);
	}

	/**
	 * True when the user's participant sits at the engine's active index, and false when there is
	 * no game.
	 */
	public final boolean isMyTurn() {
		
		return gameState != null && 
				gameState.seats.indexOf(currentPlayer) == gameState.seats.activePlayer;
    
	}	
	
    /**
     * Packs the user's input for the current engine state into an ApplyMove: menuItemIndex is the
     * bid, the talon side or the state-10 choice; state 7 sends the two marked cards and state 9
     * the taken card. A local game applies it at once and a server table sends it. Bids and cards
     * are not sent when automoves has a hint, because tick makes that move.
     */
    public final void sendMove(int menuItemIndex) {

        ApplyMove applyMove = new ApplyMove();
        switch (gameState.state) {

        // Торговля
        case 3:
        case 8: {
	    		if (autoMoves && 
	    				TrickGameBot.getMoveHint(
		        				gameState) != null) {
	    			logger.debug(
	    					"skip bidding move sending cause auto move");
	    			return;
	    		}
	    		
	            applyMove.type = 2; 
	            applyMove.value = (new Integer(menuItemIndex));
        } break;

        case 4: {
        	applyMove.type = 5;
            applyMove.value = new Integer(menuItemIndex);
        } break;

        case 7: {
        	applyMove.type = 8;
        	CardSelection navigator = ((GameCanvasView)view).cardSelection;
        	Vector cards;
        	// The two cards are the first and last selected entries of the card selection; both
        	// indexes must be set.
        	if (navigator.cards == null) {
        		navigator.game.logger.error("CardNavigator.getMarkedCards(): items is NULL");
        		cards = null;
        	} else if (navigator.firstSelected != -1 && navigator.lastSelected != -1) {
        		Vector marked = new Vector(2);
        		marked.addElement(((SelectableCard) navigator.cards.elementAt(navigator.firstSelected)).card);
        		marked.addElement(((SelectableCard) navigator.cards.elementAt(navigator.lastSelected)).card);
        		cards = marked;
        	} else {
        		navigator.game.logger.error("CardNavigator.getMarkedCards(): Marked cards not determine!\nleft: "
        				+ navigator.firstSelected + " right: " + navigator.lastSelected);
        		cards = null;
        	}
        	applyMove.cards = new CardRecord[cards.size()];
        	
        	for (int i = 0; i < cards.size(); i++) {
        		Card card = (Card)cards.elementAt(i);
        		CardRecord record = new CardRecord(
                        new Integer(card.rank), 
                        new Integer(card.suit));
        		applyMove.cards[i] = record;
        	}
        } break;
        
        case 9: {
	        	if (autoMoves && 
	        			TrickGameBot.getMoveHint(
		        				gameState) != null) {
	        		logger.debug(
	        				"skip trick move sending cause auto move");
	        		return;
	        	}

	            applyMove.type = 9;
	            Card card = ((GameCanvasView)view).
	            	cardSelection.takenCard.card;

	            CardRecord record = new CardRecord(
	                    new Integer(card.rank), 
	                    new Integer(card.suit));
	            applyMove.cards = new CardRecord[1];
	            applyMove.cards[0] = record;
        } break;

        case 10: {
        	
            applyMove.type = 7;
            applyMove.value = (new Integer(menuItemIndex));
        } break;
            
        default:
        	break;
        }

        // In a local game the move is applied at once, and any error is logged and shown rather
        // than thrown.
        if (isLocalGame()) {
			try {
				
				byte[] moveData = applyMove.encode();
				handleMove(moveData, currentPlayer.id);
				return;
			} catch (Exception e) {
				String message = 
					"Error handle move! " + 
					e.toString();
				logger.error(message);
				view.appendLog(message);
				e.printStackTrace();
				return;
			}
				
		}
        if (isRemoteGame()) {
            
			TableClient.sendMove(
					tableInfo.tableId,
					applyMove.encode(), 
					new Long(partyId));
        }
    }
    
    /**
     * Runs after a trick has been shown. It clears the aces-marriage marker and starts the next
     * trick if cards remain. Once the party is over, two players get a four-card gathering
     * animation (animationPhase 9), and otherwise the party finishes at once.
     */
    public final void onTrickShown()
    {
        // Runs after a trick has been shown: it moves the engine to the next trick and then either
        // hands control back to the user or ends the party.
        acesMarriageShown = false;
        
        TrickGameBot.nextTrick(gameState);
        
		boolean isGameFinished = 
				!gameState.engine.hasCardsLeft() || 
				 gameState.state == 11;

		if (isGameFinished) {

	        // Only two players get the gathering animation; the movers are built here and tick's
	        // phase 9 runs them.
	        if (gameState.playerCount == 2) {
		        animationPhase = 9;
		        CardBoard board = ((GameCanvasView)view).cardBoard;
		        board.game.setWaiting(false);
		        
				Point[] slots = board.computeSlots();
				board.moveX = new Tween[4];
				board.moveY = new Tween[4];
				
				// Each card travels for 700 from its slot to the talon slot with the same index;
				// computeSlots may return at most four points, the size of the tween arrays.
				for (int i = 0; i < slots.length; ++i)
				{
					board.moveX[i] = new Tween();
					board.moveX[i].start(
							2, 
							slots[i].x, board.talonSlots[i].x, 
							700);
					board.moveY[i] = new Tween();
					board.moveY[i].start(
							2, 
							slots[i].y, board.talonSlots[i].y, 
							700);
					
					((GameCanvasView)board.game.view).focusPoint(
	    					slots[i].x,
	    					slots[i].y);
				}
				return;
	        }
			setWaiting(true);
			((GameCanvasView)view).inputEnabled = true;
            finishParty();
            return;
	    }
		setWaiting(true);
		((GameCanvasView)view).inputEnabled = true;
	}


	/**
	 * Scores the finished party. A local game deals the next one itself, a server table waits for
	 * the server's deal; a winner ends the match (state 14).
	 */
	private void finishParty()
	{
        // the client's engine scores the party, at a server table too (the server does not score)
            Participant winner = TrickGameBot.finishParty(gameState);
            // The engine returns the match winner, or null while the match goes on.
            if (winner == null) {
                // the server deals the next party of a server table
                gameState.setState(isLocalGame() ? 13 : 0);
            } else {
                gameState.winners = new Vector();
                gameState.winners.addElement(winner);
                gameState.setState(14);
            }

            // Each finished party is counted, at any table.
            StatCounter.incrementStat("_totalparty");
    }
 
	public final void onSitDown(PlayerSeat place) {

		logger.debug("Thousand table: Handle spectator sat...");
		place.setSpectatorStatus(1);

		// A newly seated player gets status 1. If the user was choosing a place (seatState 1) and
		// this is the chosen seat, another free place is picked, and seatState becomes 2 when none
		// is left.
		if (seatState == 1 && 
				selectedPlace != -1 && 
				((GameCanvasView)view).nextIndex(
    				selectedPlace) == place.seatIndex) {
			selectedPlace = findFreePlace();
			if (selectedPlace == -1) {
				seatState = 2;
			}
    	}
	}

	
	/**  
	 * Уведомление о пересдаче
	 */
	public final void sendRedealingMove(int answer) {
        // Sends the user's answer to a redeal offer as a type 3 move; handleMove applies it for
        // the participant who holds the offer.
        logger.debug(
        		">>> prepareRedealingMove()");
    	
    	ApplyMove move = new ApplyMove();
    	move.type = 3;
    	move.value = new Integer(answer);
    	
		if (isLocalGame()) {
			try {
				handleMove(
						move.encode(), currentPlayer.id);
				return;
			} catch (Exception e) {
				logger.error("Error handle move!");
				e.printStackTrace();
				return;
			}
		}
		if (isRemoteGame()) {
	    	TableClient.sendMove(
				tableInfo.tableId, 
				move.encode(), 
				new Long(partyId));
		}
	}


	/**
	 * Sent straight to the server as type 12, with no local handling.
	 */
	public final void sendGiveUpMove() {
        logger.debug(
        		">>> prepareGiveUoMove()");
    	
    	ApplyMove move = new ApplyMove();
    	move.type = 12;

    	TableClient.sendMove(
			tableInfo.tableId, 
			move.encode(), 
			new Long(partyId));
	}
	
	private void sendTalonMove()
	    throws ProtoParseException {
	    
	    Vector talon =  gameState.engine.talon.cards;
	    
	    ApplyMove applyMove = new ApplyMove();
	    // The move carries mover id -1, since no participant makes it.
	    applyMove.type = 6;
		applyMove.cards = new CardRecord[
               talon.size()];
		
		for (int i = 0; i < talon.size(); i++) {
			Card card = (Card)talon.elementAt(
					i);
			CardRecord record = new CardRecord(
                    new Integer(card.rank), 
                    new Integer(card.suit));
			applyMove.cards[i] = record;
		}

		handleMove(
                applyMove.encode(), -1);
		
	}
	
    /* ***********************************************************
     * обработчик смены состояния игры (вызывается из игровой модели) 
     */
    public final void onStateChanged(int prevState, int newState) {
        // GameState calls this on every state change; tick and onOwnSitDown also call it with
        // equal states to redo the setup for the current state.
        logger.debug(">>> GameLogic.onStateChanged(" + 
                prevState + ", " + newState + ")");
        
        switch (newState) {
		// Bidding and talon choice only need controls.
		case 3:
		case 4:
			setButtonsOnMyMove();
			return;

		// Entering state 6 stops waiting and starts a slide from offset 0 in phase 8 when a board
		// exists.
		case 6: {
			if (view != null && ((GameCanvasView)view).cardBoard != null) {
				CardBoard board = ((GameCanvasView)view).cardBoard;
				board.game.setWaiting(false);
				board.slideDir = 1;
				board.slideOffset = 0;
				board.game.animationPhase = 8;
				return;
			}
			
		} break;
        
        case 7: {
        	// The exchange card move starts only when no animation is running; otherwise tick's
        	// phase 3 replays this call when the deal ends.
        	if (animationPhase == -1 && view != null && ((GameCanvasView)view).cardBoard != null) {
        		animationPhase = 4;
        		((GameCanvasView)view).cardBoard.startMove();
        		return;
        	}
        } break;

        case 9: {
            // In state 9 the user is offered only the legal cards, and the card area gets focus.
            if (isMyTurn()) {
                Vector legalCards = (Vector)TrickGameBot.getLegalMoves(
                        gameState, currentPlayer);
                ((GameCanvasView)view).cardSelection.init(legalCards);
                ((GameCanvasView)view).focusArea(0);
                return;
            }
        } break;

        case 14: {
        	// Game and win counts are kept for local games only, and winners must already be set
        	// when state 14 is entered, as finishParty and handleGameOver do.
        	if (isLocalGame()) {
	        	StatCounter.incrementStat("_totalgame");
		        StatCounter.incrementStat(
		        "_totalgame"+gameState.playerCount);
		        if (gameState.winners.contains(currentPlayer)) {
		        	StatCounter.incrementStat("_totalwins");
		        }
        	}
        } break;

        default:
        	break;
        }
	}
	
	/**
	 * Sets up the local player's controls for the current state. It does nothing when it is not
	 * the local turn, when automoves will act, or when the local player must first answer a
	 * redeal.
	 */
	final void setButtonsOnMyMove() {
		
		// Called on state changes and after each move; each state gets its own buttons, keys and
		// command codes.
		GameCanvasView canvas = (GameCanvasView)view;
		if (!isMyTurn()) {
			return;
		}

		logger.debug(
        		"setButtonsOnMyMove()...");
		
		// Если включены автоматические ходы - кнопки не нужны.
        if (autoMoves && 
        		TrickGameBot.getMoveHint(
        				gameState) != null) {
        	logger.debug(
        			"setButtonsOnMyMove() return when automove");
        	return;
        }

    	if (gameState.redealOffer != null) {
        	if (gameState.redealOffer.playerIndex == gameState.seats.activePlayer) {
        		logger.debug(
        				"setButtonsOnMyMove() return when redealing");
            	return;
        	}
    	}

    	// Sound and vibration happen only for the table on screen, each under its own preference.
    	if (isCurrentTable()) {
	        if (Preferences.getBoolean(Preferences.store, "1.0.0", "1fxmove", true, true)) {
	       		SoundPlayer.playSound(3);
	        }
	        if (Preferences.getBoolean(Preferences.store, "1.0.0", "2fxmove", true, true)) {
	       		SoundPlayer.vibrate();
	        }
    	}

    	switch (gameState.state) {

    	case 3: {
    		// A user who has passed gets no controls. With legal bids, pass and a bid slider from
    		// the first to the last legal bid are offered; with none, only pass. Commands 1100 and
    		// 1200 are pass and bid.
    		if (gameState.engine.hasPassed(gameState.seats.indexOf(this.currentPlayer))) {
    			logger.debug("G_BIDDING return as silent zone");
    			return;
    		}

    		Vector bids = (Vector)TrickGameBot.getLegalMoves(
    					gameState, this.currentPlayer);
    		Object[] buttons;
    		int[] commands;
    		int[] softKeys;
            if (bids.size() > 0) {
            	SliderPanel bidSlider = canvas.createBidSlider(
            			(Integer)bids.firstElement(), 
            			(Integer)bids.elementAt(bids.size() - 1));
        		buttons = new Object[] {
        				Screen.withKeyHint("1.", "_pass"),
        				buildButtonLabel(Screen.withKeyHint("3.", "_bid"), bidSlider) };
        		commands = new int[] { 1100, 1200 };
    			softKeys = new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM3 };
            } else {
        		buttons = new Object[] { Screen.withKeyHint("2.", "_pass") };
				commands = new int[] { 1100 };
        		softKeys = new int[] { Canvas.KEY_NUM2 };
            }
        	canvas.setButtons(
        			buttons, commands, softKeys, true);
        	return;
        }
    	
		// Talon choice: commands 1900 and 2000 on keys 1 and 3.
		case 4: {
    		Object[] buttons = new Object[] {
    				Screen.withKeyHint("1.", "_left"), Screen.withKeyHint("3.", "_right") };
    		canvas.setButtons(
    				buttons, new int[] { 1900, 2000 }, 
    				new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM3 }, 
    				true);
    		return;
		}

        case 7:
            canvas.cardSelection.init((Vector)TrickGameBot.getLegalMoves(gameState, this.currentPlayer));
			canvas.focusArea(0);
			return;
    	
		// State 8 offers only a bid, so getLegalMoves must return at least one value; the user's
		// seat row is repainted afterwards.
		case 8: {
    		Vector bids = (Vector)TrickGameBot.getLegalMoves(
    				gameState, this.currentPlayer);
			SliderPanel bidSlider = canvas.createBidSlider(
					(Integer)bids.firstElement(), 
					(Integer)bids.elementAt(
							bids.size() - 1));

			Object[] buttons = new Object[] { buildButtonLabel(
					Screen.withKeyHint("2.", "_bid"), bidSlider) };
    		canvas.setButtons(
    				buttons, new int[] { 1200 }, new int[] { Canvas.KEY_NUM2 }, true);

    		canvas.repaintRegion(
    				canvas.seatPainter.slotPos[0].x, 
    				CardBoard.ownSeatY(), 
    						SeatPainter.itemWidth, 
    						CardBoard.cardHeight);

		} break;

        // State 10: commands 1400 and 1300 on keys 1 and 3.
        case 10: {
			Object[] buttons = new Object[] {
					Screen.withKeyHint("1.", "_play"), Screen.withKeyHint("3.", "_rasp") };
			canvas.setButtons(
			    buttons, new int[] { 1400, 1300 }, new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM3 }, true);
            return;
		}

        default:
        	break;
	}
	}
	
    private static Object buildButtonLabel(String text, SliderPanel slider) {
        // Builds a button with the key-hint label above the slider, both aligned with 3, in one
        // column.
        ButtonWidget button = new ButtonWidget();
        Container column = new ColumnContainer();
        Label label = new Label(text);
        label.setFont(Resources.getFont(1));
        label.setAlign(3);
        column.add(label);

        slider.setAlign(3);
        column.add(slider);
        button.setContent(
        		column, -1, -1);

        GameNavigator.drawBackground(button);
        
        return button;
    }
    
    /**
     * Binds the user to the seat they took. Without a game the table stays idle in phase 1. With
     * one, the user plays if the engine has a participant with that seat id and watches otherwise,
     * and the setup for the current state is replayed. A pending redeal offer held by the user is
     * asked again.
     */
    public final void onOwnSitDown(PlayerSeat place) {
    	logger.debug(
    			"I'am sit down " + place.playerNick + " on place #" + place.seatIndex);
    	
    	// playerId becomes the seat id, which the engine uses as participant id.
    	playerId = place.seatIndex;
    	logger.debug(
    			"gameState = " + gameState +
    			"  animationPhase = " + animationPhase);
    	
    	seatState = 3;
    	
    	if (gameState == null) {
    		animationPhase = 1;
    	} else {

			currentPlayer = 
				gameState.seats.getById(
						playerId);

			if (currentPlayer == null) {
				place.setSpectatorStatus(1);
			} else {
				place.setSpectatorStatus(2);
				((GameCanvasView)view).screenPlaceOffset = playerId;
			}
			
			switch (gameState.state) {
				case 7:
				case 8:
				case 10: 
					setButtonsOnMyMove();
					break;
				default:
					break;
			}
			
			onStateChanged(
					gameState.state, 
					gameState.state);
	        if (gameState.redealOffer != null && 
	        		gameState.seats.participant(gameState.redealOffer.playerIndex).id == playerId) {
	            askRedeal(gameState.redealOffer.reason);
	        }
    	}
    	selectedPlace = -1;
    }

    /**
     * Records the server's results: winners are found by name among participants (outcome "win"),
     * a giving-up or timed-out loser is logged, the winners are listed, state 14 is entered, and
     * every seat gets status 1 with its timer at 0. results must not be empty, since results[0]
     * gives the end reason.
     */
    public final void handleGameOver(
    		PlayerResult[] results) {
		logger.debug(
				"handleGameOver()");

		((GameCanvasView)view).hideDialogs();
		playerResults = results;
		
		// Подготавливаем данные о победителе, которые будут записаны в
		// модель.
		gameState.winners = new Vector();
		
		for (int i = 0; i < results.length; i++)
		{
			if (results[i].outcome.equals("win"))
			{
				String winnerName = results[i].playerName;
				logger.debug(
						"received winner name = " + winnerName);
				
				Vector participants = this.gameState.seats.participants;
				for (int j = 0; j < participants.size(); j++) {
					Participant participant = (Participant)participants.elementAt(j);
					// Matched by name, so with duplicate names the first participant is taken.
					if (participant.name.equals(winnerName)) {
						logger.debug(
								"setting winner reference: " + participant);
						this.gameState.winners.addElement(participant);
						break;
					}
				}
			}
		}

		// В случае сдачи показываем, кто сдался.
		if (results[0].endReason.equals(
				"giveup")) {
			for (int i = 0; i < results.length; i++) {
				if (results[i].outcome.equals("loose")) {
					view.appendLog(
							Strings.get(results[i].playerName + " _capit"));
					break;
				}
			}
		}

		// В случае таймаута хода.
		if (results[0].endReason.equals("timeout")) {
			for (int i = 0; i < results.length; i++) {
				if (results[i].outcome.equals("loose")) {
					view.appendLog(
							Strings.get("_timeexp " + results[i].playerName));
					break;
				}
			}
		}
		
		String closeMessage = "";
		String separator = "";
		if (this.gameState.winners.size() == 1) {
			closeMessage = Strings.get(
					"_winner: ");
		} else {
			closeMessage = Strings.get(
					"_winners: ");
		}
		
		// В случае ничьи выводим список всех победителей.
		for (int i = 0; i < this.gameState.winners.size(); i++) {
			Participant winner = (Participant)
				this.gameState.winners.elementAt(i);
			if (i > 0) {
				separator = ", ";
			} else { separator = "";}
			closeMessage += separator + winner.name;
		}
		closeMessage += "\n";
		view.appendLog(
				closeMessage);
		
		// Entering 14 makes onStateChanged count local stats, and tick then shows the match
		// summary or the results.
		this.gameState.setState(
				14);
		
		for (int i = 0; i < players.size(); i++) {
			PlayerSeat seat = (PlayerSeat) players.elementAt(i);
			seat.setSpectatorStatus(
				1);
			seat.startDelayTimer(0L);
		}
    }
    
    /**
     * Shows the results, then drops the match, the bot and the model and unbinds every seat,
     * leaving phase 1; tick does the same teardown at state 14 when there is no match state.
     */
    public final void handleMatchOver(
    		PlayerResult[] results) {
		logger.debug(
				"handleMatchOver()");
		playerResults = results;
		
		showMatchOver();
		matchState = null;
		bot = null;
		gameState = null;
		animationPhase = 1;
		
		for (int i = 0; i < players.size(); i++) {
			PlayerSeat seat = (PlayerSeat) players.elementAt(i); 
			seat.player = null;
		}
	}    
    
    /**
     * return summary string based on match state
     * @return String
     */
    private String matchSummary() {
        // One line per match player: the name found by id, then the last stored match score.
        StringBuffer sb = new StringBuffer();
        sb.append("_game " + matchState.gameNumber + ":\n");

        int winIndex = winnerIndex();
        for (int i = 0; i < matchState.playerIds.length; i++) {
            String name = gameState.seats.getById(
    				matchState.playerIds[i]).name;
            
            int score = 0;
            int[] scores = matchState.playerStates[i].scores;
            // The last entry of the scores is the current count; an empty array counts as 0.
            if (scores.length > 0) {
                score = scores[scores.length - 1];
            }
            // The stored scores don't include the game that just ended, so its winner gets one
            // added. Example: stored [2] shows as 3.
            if (i == winIndex) score++;
            
            sb.append(name + ":  " + score + "\n");
        }
        
        return sb.toString();
    }
    /**
     * Position of the first winner's id in matchState.playerIds, or -1 with no match state, no
     * winner or no matching id.
     */
    private int winnerIndex() {
    	int result = -1;
    	if (matchState == null) {
    		return result;
    	}
        if (gameState.winners != null &&
                gameState.winners.size() > 0) {
            int winnerId = ((Participant)gameState.winners.firstElement()).id;
            for (int i = 0; i < matchState.playerIds.length; i++) {
                if (winnerId == matchState.playerIds[i]) {
                    return i;
                }
            }
        }
        return result;
    }
    
    
    /**
     * True when the winner's last stored match score plus this game reaches winsNeeded. Example: 1
     * stored win with winsNeeded 2 gives 1 + 1 = 2, so the match is over.
     */
    private boolean isMatchOver() {
        logger.debug("isMatchOver()");
        
        if (matchState == null) return false;
        
        int winIndex = winnerIndex();
        if (winIndex == -1) {
        	logger.error(
        			"isMatchOver(): could not find winner index");
        	return false;
        }
        int[] scores = matchState.playerStates[winIndex].scores;
        int lastScore = 0;
        if (scores.length > 0) {
            lastScore = scores[scores.length - 1];
        } 
        lastScore++;
        if (lastScore >= matchState.winsNeeded.intValue()) {
            logger.debug("return true");
            return true;
        } else {
            logger.debug("return false");
            return false;
        }
    }

	public final boolean hasGameState() {
		if (gameState != null) {
			return true;
		} else {
			return false;
		}
	}

    
	public final void updateSettings(TableInfo table) {
		super.updateSettings(table);
		// Rebuilds the rule bytes, which may raise maxPlayers, and refreshes an open info window.
		// Seats are added when the count grew; a smaller count removes none.
		int oldMaxPlayersCount = maxPlayers;
		rulesBytes = buildSettings(table);
		
		GameInfoScreen infoScreen = (GameInfoScreen) WindowManager.getWindowById(800);
		if (infoScreen != null) {
			infoScreen.buildScreen();
			infoScreen.refresh();
		}
		
		// Добавляем недостающие места за столом
		if (oldMaxPlayersCount < maxPlayers) {
          for (int i = players.size();
                i < maxPlayers; ++i) {
              // New seats get ids that continue the numbering 1 to n used when there is no table
              // info.
              PlayerSeat place = new PlayerSeat(i + 1);
              players.addElement(place);
          }
          GameCanvasView canvas = (GameCanvasView) view;
          // The seat painter is rebuilt for the new seat count and shared by the canvas and the
          // board before the seats are laid out again.
          canvas.cardBoard.seatPainter = canvas.seatPainter = new SeatPainter(this);
          ((GameCanvasView) view).cardBoard.initSeats();
          ((GameCanvasView) view).repaintGameArea();
		}
	}
    
	/** The rules of a local game as rows of the game properties window, like a server table's settings. */
	public final Vector createRulesRows() {
		// Reads gameState.options, so a game must exist.
		GameRules rules = gameState.options;
		String[] labels = {"_c1001", "_credealing", "_acesmarr", "_cgoldset"};
		boolean[] flags = {rules.targetPoints == 1001, rules.redealing, rules.acesMarriageAllowed, rules.goldSetAllowed};
		Vector rows = new Vector();
		rows.addElement(new ServiceEntry(null, null, 0, "_maxplayers", "" + gameState.playerCount));
		for (int i = 0; i < flags.length; i++) {
			rows.addElement(new ServiceEntry(null, null, 0, labels[i], flags[i] ? "_yes" : "_no"));
		}
		return rows;
	}


    /**
     * Serializes the current game state.
     *
     * @return byte[] saved
     */
    public final byte[] saveState() {

    	// Writes everything restoreGame reads: the rules and engine fields go into an encoded
    	// settings blob, and each participant into its own record entry.
    	DataRecord dataRecord = new DataRecord();
    	
        SavedSettings settings = new SavedSettings();
        settings.redealing = new Boolean(gameState.options.redealing);
        settings.acesMarriageAllowed = new Boolean(gameState.options.acesMarriageAllowed);
        settings.goldSetAllowed = new Boolean(gameState.options.goldSetAllowed);
        settings.zeroGoldSetAllowed = new Boolean(gameState.options.zeroGoldSetAllowed);
        settings.biddingGoldSetAllowed =  new Boolean(gameState.options.biddingGoldSetAllowed);

        settings.targetPoints = new Integer(gameState.options.targetPoints);
        settings.redealt = new Boolean(gameState.redealt);
        settings.state = new Integer(gameState.state);
        settings.redealQuestion = new Integer(gameState.redealQuestion);
        settings.firstBidder = new Integer(gameState.firstBidder);
        settings.lastBid = new Integer(gameState.lastBid);
        settings.playerCount = new Integer(gameState.playerCount);
        settings.trickWinner = new Integer(gameState.trickWinner);
        settings.variant = new Integer(gameState.variant);
        
        settings.dealer = new Integer(gameState.seats.dealer);
        settings.declarer = new Integer(gameState.seats.leader);
        settings.trickLeader = new Integer(gameState.seats.trickLeader);
        settings.activeIndex = new Integer(gameState.seats.activePlayer);
        
        Vector talon = gameState.engine.talon.cards;
        if (talon != null) {
        	settings.talon = new CardRecord[talon.size()];
			for (int i = 0; i < talon.size(); i++) {
				Card card = (Card)talon.elementAt(i);
				CardRecord record = new CardRecord(
				        new Integer(card.rank), 
				        new Integer(card.suit));
				settings.talon[i] = record;
			}
        }

        settings.tricksPlayed = new Integer(gameState.engine.talon.getTricksPlayed());
        settings.trump = new Integer(gameState.engine.talon.getTrumpSuit());
        settings.goldSetCompleted = new Boolean(gameState.engine.isGoldSetCompleted());
        settings.goldSetActive = new Boolean(gameState.engine.goldSetActive);
        settings.acesMarriage = new Boolean(gameState.engine.acesMarriage);
        settings.marriageDeclared = new Boolean(gameState.engine.marriageDeclared);
        // The engine's minimumBid is saved as bid; restoreGame sets it back with setCurrentBid.
        settings.bid = new Integer(gameState.engine.minimumBid);

        settings.partyNumber = new Integer(gameState.engine.partyNumber);
        
        if (gameState.redealOffer != null) {
        	SavedRedealOffer offer = new SavedRedealOffer();
        	offer.playerIndex = new Integer(gameState.redealOffer.playerIndex);
        	offer.reason = new Integer(gameState.redealOffer.reason);
        	settings.redeal = offer;
        }
        settings.history = gameState.engine.history;

		// One entry per participant in engine order; position stores that index so restoreGame
		// puts each participant back in the same place.
		dataRecord.entries = new RecordEntry[gameState.playerCount];
		for (int i = 0; i < gameState.playerCount; i++) {
			RecordEntry entry = new RecordEntry();
			PlayerState playerState = new PlayerState();
			Participant player = gameState.seats.participant(i);

			playerState.boltCount = new Integer(player.boltCount);
			playerState.barrelCount = new Integer(player.barrelCount);
			playerState.partiesOnBarrel = new Integer(player.partiesOnBarrel);
			playerState.bonusCount = new Integer(player.bonusCount);
			playerState.penaltyCount = new Integer(player.penaltyCount);
			playerState.bid = new Integer(player.bid);
			playerState.id = new Integer(player.id);
			playerState.position = new Integer(i);

			playerState.passed = new Boolean(player.passed);
			playerState.hasBid = new Boolean(player.hasBid);
			playerState.onBarrel = new Boolean(player.onBarrel);
			playerState.isBot = new Boolean(player.isBot);

			if (player.playedCard != null) {
				playerState.lastCard = new CardRecord(
			            new Integer(player.playedCard.rank), 
			            new Integer(player.playedCard.suit));
			}
			
			Vector scores = player.scores;
			playerState.scores = new long[scores.size()];
			for (int j =0; j < scores.size(); j++) {
				long score = 
					((Long)scores.elementAt(j)).longValue();
				playerState.scores[j] = score;
			}

			Vector cards = player.hand;
			playerState.hand = new CardRecord[cards.size()];
			for (int j = 0; j < cards.size(); j++) {
				Card card = (Card)cards.elementAt(j);
				CardRecord cardRecord = new CardRecord(
	                    new Integer(card.rank), 
	                    new Integer(card.suit));
				playerState.hand[j] = cardRecord;
			}

			ServiceOption info = new ServiceOption();
			info.name = player.name;

			entry.info = info;
			entry.blob = playerState.encode();

			dataRecord.entries[i] = entry;
		}

        // The settings go into the signature, which the constructor decodes first to learn the
        // player count.
        dataRecord.signature = settings.encode();
        return dataRecord.toBytes();
    }

    // Формирование даты
    public final String currentTimeString() {
    	
    	return Utils.formatDate(
    			System.currentTimeMillis());
    }

	/**
	 * Creates the shared stats object once; ignoreTick(2) is called on every call.
	 */
	private static StatCounter getGameStats() {
		if (gameStats == null) {
			gameStats = new GameStats();
		}
		
        StatCounter.ignoreTick(2);
        return gameStats;
	}

	/**
	 * Returns the first index the canvas reports as free, or -1.
	 */
	public final int findFreePlace() {
        for (int i = 0; i < players.size(); i++) {
            if (((GameCanvasView)view).isPlaceFree(i)) {
        			
                logger.debug("getFreePlaceIdx: " + i);
                return i;
            }
        }
        logger.debug("getFreePlaceIdx: -1");
        return -1;
    }
    
    /**
     * The server is asked for the seat the canvas maps selectedPlace to.
     */
    public final void sitDownAtSelectedPlace() {
    	int seatId = ((GameCanvasView)view).
            nextIndex(selectedPlace);
        ((GameCanvasView)view).
        	focusPlace(selectedPlace);
        
        TableClient.sitDown(
        		tableInfo.tableId, 
        		new Integer(seatId));
    }
    
    /**
     * Formats milliseconds as [h:]mm:ss; hours appear only when not zero and are not padded.
     * Example: 3723000 gives 1:02:03 and 65000 gives 01:05.
     */
    static String formatTime(long millis) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L;
        int hour = (int) (minutes / 60L);
        long sec = seconds - minutes * 60L;
        long min = minutes - hour * 60;

        String hourPart = hour == 0 ? "" : hour + ":";
        String minPart = "" + min;
        if (minPart.length() == 1) {
            minPart = "0" + minPart;
        }
        String secPart = "" + sec;
        if (secPart.length() == 1) {
            secPart = "0" + secPart;
        }

        return hourPart + minPart + ":" + secPart;
    }

	public final void onSessionParameter(ServiceEntry option) {
		if (option.name.equals("automoves")) {
			// The server's automoves parameter is logged and, as in setAutoMoves, applied and
			// stored at once unless it is the user's turn.
			autoMovesPending = option.data.boolValue.booleanValue();
			String message = autoMovesPending ?
					"_automoveson" :
						"_automovesoff";
			view.appendLog(
					Strings.get(message));
			if (!hasGameState() ||
					!isMyTurn()) {
				autoMoves = autoMovesPending;
				logger.debug(
						">>>>> playerSessionParameter changed for autoMoves: " + autoMoves);
				saveAutoMoves();
			}
		}
	}

	private void saveAutoMoves() {
		Preferences.putBoolean(
				Keys.PARAMS, "1.0.0", "automoves", autoMoves, true);
	}

	/**
	 * Sends the wanted automoves value to the server as a session parameter of the table.
	 */
	final void sendAutoMovesParam(final boolean enabled) {
		
		ServiceData paramValue = new ServiceData();
		paramValue.boolValue = new Boolean(enabled);
		ServiceEntry serviceOption = new ServiceEntry(
				"automoves", paramValue, 
				4, "", "");

		TableClient.sendParameter(
				tableInfo.tableId, 
				serviceOption);
	}
	
	public final void setAutoMovesRemote(boolean enabled) {
		if (isRemoteGame()) {
			// Only a server table sends the parameter; a local game ignores the call.
			sendAutoMovesParam(enabled);
		}
	}

	// Пробрасывает проверяемое исключение без объявления throws.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException where this is called, so a checked exception passes
		// without a throws clause, and the return type lets callers write throw.
		throw (T) thrown;
	}
}
