package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen: draws places and cards of the participants and
 * handles keys, pointer and menu events.
 */
public final class GameCanvasView extends Screen implements Painter 
{
	public boolean inputEnabled = true;
	private int topOffset = 0;
	int screenPlaceOffset = 1;

	private GameLogic game;
	
	SeatPainter placeRenderer;
	
	public CardBoard tableRenderer;
	
	public CardSelection cardSelection;
	
	private Logger log;
	
	private ImageSheet backgroundImage;
	
	private BoundedValue bidSlider;
	
	/**
	 * Create canvas and load background image. 
	 */
	public GameCanvasView (Logger log, GameLogic game)
	{
		this.log = log;
		
		backgroundImage = Resources.loadImage (26);

		if (backgroundImage != null)
		{ 
			topOffset = Utils.halfDistance (Screen.getScreenHeight(), backgroundImage.getHeight());
		}
		this.game = game;
		this.game.setView (this);
	}

	/**
	 * Return index of place preceding to given one
	 * in screen coordinates.
	 * @param index
	 * @return
	 */
	final int prevIndex (int index)
	{
		int result;
		// Screen indices lag game seat indices by screenPlaceOffset and wrap below zero. With
		// placeCount 4 and offset 1, index 0 maps to 3 and index 2 maps to 1.
		if ((result = index - this.screenPlaceOffset) < 0) 
			result = this.game.maxPlayers + result;
		return result;
	}
	
	/**
	 * Return index of place following after given one
	 * in screen coordinates.
	 * @param index
	 * @return
	 */
	final int nextIndex (int index)
	{
		int result;
		
		// Inverse of prevIndex, but the wrap fires only when the sum exceeds placeCount, so a sum
		// exactly equal to placeCount is returned unwrapped. With placeCount 4 and offset 1, index
		// 3 maps to 4 and index 4 maps to 1.
		if ((result = this.screenPlaceOffset + index) > this.game.maxPlayers) 
			result -= this.game.maxPlayers;
		return result;
	}
	
	/**
	 * Convert index of a participant in game state
	 * to the screen index of its seat.
	 * @param index - index of participant in game state model.
	 * @return seat index on the screen.
	 */
	final int relativeIndex (int index)
	{
		// Maps a participant to the screen slot of its seat, so the screen index depends on
		// seatIndex and not on the participant's position in the seats list.
		return prevIndex (this.game.gameState.seats.participant (index).id);
	}
	
	/**
	 * Set new game logic as a center of this model, and to renderers.
	 * @param game
	 */
	public final void attachGame (GameLogic game)
	{
        this.game = game;
		// make sure game is initialized before we create paintings
		if (this.game.isLocalGame() && !this.game.loaded)
		{
			this.game.startGame (null);
		}
		
		// Renderers hold the game passed in, so they are rebuilt on every attach to avoid drawing
		// a previously attached game.
		placeRenderer = new SeatPainter (game);
		tableRenderer = new CardBoard (game);
        cardSelection = new CardSelection (game);
		
		if (this.game.isLocalGame() && !this.game.loaded)
		{
			this.game.resetMove ();
		}
		else if (this.game.isLocalGame())
		{
			// a loaded local game offers the local user his prompts again
			this.game.setButtonsOnMyMove ();
			this.game.onStateChanged (this.game.gameState.state, this.game.gameState.state);
		}
	}
	
	/**
	 * Advance focus to next free place in circle. We assume
	 * that at least one place is free.
	 * @return Index of new focused place.
	 */
	private int nextFreePlace ()
	{
		// The loop only ends on a free place, so with no free place it never returns.
		// selectedPlace wraps at places.size(), not at placeCount.
		do
		{
            this.game.selectedPlace++;
			if (this.game.selectedPlace >= this.game.players.size())
			{
                this.game.selectedPlace = 0;
			}
		}
		while (!isPlaceFree (this.game.selectedPlace)); 

		return this.game.selectedPlace;		
	}
	
	/**
	 * Move focus to previous free place in circle. We assume
	 * that at least one place is free.
	 * @return Index of new focused place
	 */
	private int prevFreePlace ()
	{
		// Same wrap and termination rule as nextFreePlace, walking the other way.
		do
		{
            this.game.selectedPlace--;
			if (this.game.selectedPlace < 0)
			{
                 this.game.selectedPlace = this.game.players.size() - 1;
			}
		}
		while (!isPlaceFree (this.game.selectedPlace)); 

		return this.game.selectedPlace;				
	}

	/**
	 * Tell if given place is free for non-playing person. 
	 * @param index
	 * @return true if place is free.
	 */
	final boolean isPlaceFree (int index)
	{
		log.debug ("isPlaceFree(" + index + ")" + ", screnPlaceOffset = " + screenPlaceOffset);
		
		// The argument is a screen index and is shifted by nextIndex before the lookup. A place
		// counts as free only when its playerNick is empty; an unknown place counts as taken.
		index = nextIndex (index);
		
		log.debug ("looking for place #" + index);
		
		PlayerSeat place;
		
		if ((place = this.game.getSeat (index)) == null)
		{
			log.error ("Place #" + index + " not found");
			return false;
		}
		log.debug ("return " + (place.playerNick.length() == 0));
		
		if (place.playerNick.length() == 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Create slider for bid size adjustment and display it. 
	 * @param start - minimal bid size.
	 * @param end - maximum bid size.
	 * @return A reference to newly created slider panel.
	 */
	final SliderPanel createBidSlider(int start, int end)
	{
		// The slider starts at 5 and runs from start to end; its value is read back by the bid
		// button (1200), and clearBidSlider drops it after pass or bid.
		this.bidSlider = new BoundedCounter(start, end, 5, true);
		SliderPanel result = new SliderPanel (this.bidSlider, 2);
		result.setTheme (Resources.getImage (1));
		result.resetLayout (50);
		result.setAlign (2);
		result.setWidth (80);
		setContent (result, result);
		return result;
	}
	
	/**
	 * Remove slider panel from the canvas.
	 */
	final void clearBidSlider()
	{
		if (this.bidSlider != null)
		{
			this.bidSlider = null;
			// Passing null components removes the slider panel; bidSlider is nulled first so a
			// second call does nothing.
			setContent (null, null);
		}
	}
	
	/**
	 * Update game logic, redraw changed part of the screen.
	 * @param timePassed
	 */
	protected final void update (int timePassed)
	{
		try
		{
			// tick returns true when the state changed and the view needs a redraw.
			if (this.game.tick (timePassed))
			{
				// also redraw exact game part
				repaintGameArea();
			}
		}
		catch (Exception e)
		{
			final String s = "gameUpdate Error!" + e.toString ();
			log.error (s);
			appendLog (s);
			e.printStackTrace ();
			// Any failure during an update is reported and the table is re-entered to recover it.
			TableManager.reportException (((GameTable) this.game).tableInfo.tableId);
		}
	}
	
	/**
	 * Handle key codes (game actions and number keys).
	 */
	public final boolean handleKey(int keyCode)
	{
		// -1 stands for "no game state yet" and matches none of the state checks below.
		int state = 
			this.game.gameState != null 
				? this.game.gameState.state 
				: -1;

		// View mode 1 is place choosing: every key is consumed here and no move input is handled.
		// Each focusPlace pair marks the old and new slot dirty so both get repainted.
		if (this.game.seatState == 1)
		{
			// choosing a place
			switch (keyCode)
			{
			case 1:  // UP
			case 50: // key 2
				// UP only acts from slot 0 and leaves focus where it is when the search wraps back
				// to 0.
				if (this.game.selectedPlace == 0)
				{
					focusPlace (this.game.selectedPlace);
					if (nextFreePlace() > 0)
					{
						focusPlace (this.game.selectedPlace);
					}
				}
				break;
			case 2:  // LEFT
			case 52: // key 4
				focusPlace (this.game.selectedPlace);
				// Slot 0 is the bottom of the screen, so from there LEFT and RIGHT step the other
				// way round the circle.
				if (this.game.selectedPlace > 0)
				{
					prevFreePlace();
				}
				else
				{
					nextFreePlace();
				}
				focusPlace (this.game.selectedPlace);
				break;
			case 5:  // RIGHT
			case 54: // key 6
				focusPlace (this.game.selectedPlace);
				if (this.game.selectedPlace > 0)
				{
					nextFreePlace();
				}
				else
				{
					prevFreePlace();
				}
				focusPlace (this.game.selectedPlace);
				break;
			case 6:  // DOWN
			case 56: // key 8
				// DOWN jumps to slot 0 only when that slot is free; otherwise focus stays put.
				if (this.game.selectedPlace > 0)
				{
					focusPlace (this.game.selectedPlace);
					if (isPlaceFree (0))
					{
						this.game.selectedPlace = 0;
						focusPlace (this.game.selectedPlace);
					}
				}
				break;
			case 8:  // FIRE
			case 53: // key 5
				this.game.removeSpectator();
				break;
			default:
				break;
			}
			return true;
		}

		if (this.game.isMyTurn() && inputEnabled)
		{
			switch (keyCode)
			{
			case 2:  // LEFT
			case 52: // key 4
			{
				// Card navigation works only in states 7 (exchange) and 9 (playing a card).
				if (state != 7 && state != 9)
				{
					break;
				}
				// move focus to the previous enabled card
				CardSelection selection = this.cardSelection;
				// With a single card in hand there is nothing to move to, and only the hand area
				// is repainted.
				if (selection.cards.size() != 1)
				{
					SelectableCard focused = (SelectableCard) selection.cards.elementAt (selection.focusIndex);
					focused.primary = false;
					// Walks backwards with wraparound and stops on the first enabled card. If no
					// other card is enabled, no card stays primary, because the focused card was
					// cleared above.
					for (int j = selection.focusIndex == 0 ? selection.cards.size() - 1 : selection.focusIndex - 1;
							j != selection.focusIndex;
							j = j == 0 ? selection.cards.size() - 1 : j - 1)
					{
						SelectableCard card;
						if ((card = (SelectableCard) selection.cards.elementAt (j)).enabled)
						{
							selection.focusIndex = j;
							card.primary = true;
							break;
						}
					}
				}
				focusArea (0);
				break;
			}
			case 5:  // RIGHT
			case 54: // key 6
			{
				if (state != 7 && state != 9)
				{
					break;
				}
				// move focus to the next enabled card
				CardSelection selection = this.cardSelection;
				if (selection.cards.size() != 1)
				{
					SelectableCard focused = (SelectableCard) selection.cards.elementAt (selection.focusIndex);
					focused.primary = false;
					// Forward counterpart of the LEFT walk, with the same rule when no other card
					// is enabled.
					for (int j = (selection.focusIndex + 1) % selection.cards.size();
							j != selection.focusIndex;
							j = (j + 1) % selection.cards.size())
					{
						SelectableCard card;
						if ((card = (SelectableCard) selection.cards.elementAt (j)).enabled)
						{
							selection.focusIndex = j;
							card.primary = true;
							break;
						}
					}
				}
				focusArea (0);
				break;
			}
			case 8:  // FIRE
			case 53: // key 5
				// In state 9 the focused card is played at once. Input stays disabled until
				// something re-enables inputEnabled, which blocks double sends; -1 marks a move
				// taken from the selected card.
				if (state == 9)
				{
					this.cardSelection.takeFocusedCard();
					inputEnabled = false;
					
					this.game.sendMove (-1);
				}
				else 
				{
					if (state != 7)
					{
						break;
					}
					// When toggleCard returns false the exchange menu opens, with actions
					// 1500/1600 handled in onItemEvent.
					if (!this.cardSelection.toggleCard())
					{
						showExchangeButtons();
					}
				}
				focusArea (0);
				break;
			default:
				break;
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Show menu with buttons for exchange selection.
	 */
	private void showExchangeButtons()
	{
		// Labels, actions and shortcut keys are matched by array position.
		Object[] labels = { Screen.withKeyHint ("1.", "_exch"), Screen.withKeyHint ("3.", "_cancelbtn")	};

		int[] actions = { 1500, 1600 };						
		
		// keys 1 and 3
		int[] keys = { 49, 51 };
		
		setButtons (labels, actions, keys, true);
	}
	
	/**
	 * Handle click of the window button. 
	 * @param id
	 * @param windowSource
	 * @param item
	 */
	public final void onItemEvent (int id, Component windowSource, Component item)
	{
		this.log.debug (">>> GameCanvas.onAction(): actionId: " + id);
		
		super.onItemEvent (id, windowSource, item);

		switch (id)
		{
			case 1:
				clearButtons ();

				switch (item.getId ())
				{
					case 1:

						this.game.sendAutoMovesParam (this.game.autoMoves);

						this.log.debug (">>>>> Send When BTN_START_GAME pressed: " + this.game.autoMoves);

						this.game.beginMatch();
						break;
					case 2:
						TableClient.standUp (((GameTable) this.game).tableInfo.tableId);
						break;
					case 3:
                        PlayerSeat participant;
						if ((participant = this.game.getSeat (((GameTable) this.game).playerId)) != null)
						{
							// The sit-out flag is toggled locally before the server is told, so
							// the sent value is the new one.
							participant.isSittingOut = !participant.isSittingOut;
							TableClient.sendSitOut (((GameTable) this.game).tableInfo.tableId, new Integer (participant.seatIndex), new Boolean (participant.isSittingOut));							
						}
						break;
					case 1100:
						this.log.debug ("BTN PASS pressed...");
						this.game.sendMove (0);
						clearBidSlider ();
						break;
					case 1200:
						this.log.debug ("BTN BID pressed...");
						// The bid sent is the slider's current value, read before clearBidSlider
						// drops the slider.
						this.game.sendMove (this.bidSlider.getValue ());
						clearBidSlider ();
						break;
					case 1300:
						this.game.sendMove (1);
						break;
					case 1400:
						this.game.sendMove (0);
						break;
					case 1500:
						this.tableRenderer.startSlide();
						// midletState 6 marks the exchange slide in progress, and drawPlaces then
						// draws the chosen cards at the sliding positions.
						this.game.midletState = 6;
						break;
					case 1600:
						this.game.finishRound();
						focusArea (0);
						break;
					case 1900:
						this.game.sendMove (0);
						break;
					case 2000:
						this.game.sendMove (1);
						break;
					default:
						break;
				}
				break;
			case 2:
				switch (((TitledWindow) item).state)
				{
					case 1700:
						this.game.sendRedealingMove (1);
						break;
					case 1800:
						this.game.sendRedealingMove (0);
						break;
					case 2100:
						this.game.sendGiveUpMove();
						break;
					case 10001:
						if (this.game.isLocalGame())
						{
							this.game.startGame (null);
							repaintGameArea();
						}
						break;
					case 10002:
						setState (0);
						break;
					default:
						break;
				}
				switch (item.getId ())
				{
					case 3:
						// show rules
						Screen.showScreen (800, false, 16, true);
						GameInfoScreen wnd;
						if ((wnd = (GameInfoScreen) WindowManager.getWindowById (800)) != null)
						{
							wnd.buildScreen();
							wnd.refresh();
						}

						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Paint game border and all components onto the canvas. 
	 * @param g graphis to paint onto
	 */
	public final void paintContent (Graphics g)
	{
		// draw background
		GraphicsUtil.fillAlphaRect (
				g, 
				0,
				0,
				Screen.getScreenWidth(),
				Screen.getScreenHeight(),
				1140343
		);		
		
		//if available, draw background image
		if (backgroundImage != null)
		{
			// topOffset centres the image vertically, as computed in the constructor.
			backgroundImage.draw (g, 0, topOffset);
		}
		
		//draw images depending on game state
		switch (this.game.midletState)
		{
			case 1: 
				drawPlaces (g);
				break;
				
			case 2:
				drawPlaces (g);
				break;
				
			default:
				// In the default branch gameState must not be null; any other state is logged and
				// shown as an error.
				switch (this.game.gameState.state)
				{
					case 0: 
					case 1:
					case 13:
					case 14:
						drawPlaces (g);
						break;
					
					case 3:
					case 5:
						drawPlaces (g);
						this.tableRenderer.paintMoving (g, true);
						break;
					
					case 4:
					case 10:
					case 11:
						// Paint order sets layering: here moving cards go under the places, while
						// in states 3 and 5 they are drawn over them.
						this.tableRenderer.paintMoving (g, false);
						drawPlaces (g);
						break;

					case 7:
					{
						if (this.game.midletState == 4)
						{
							this.tableRenderer.paintMoving (g, false);
						}
						else
						{
							this.tableRenderer.paintCards (g);
						}
						drawPlaces (g);

						// cards being slid during exchange
						CardBoard renderer = this.tableRenderer;
						// Opponents' exchange slide always draws exactly two cards, so
						// exchangeCards must hold at least two while sliding.
						if (!renderer.game.isMyTurn() && renderer.isSlidingCards())
						{
							for (int i = 0; i < 2; i++)
							{
								Card card = (Card) renderer.game.exchangedCards.elementAt (i);
								renderer.drawCard (card.suit, card.rank, 0, false, renderer.slideX[i].getValue(), renderer.slideY[i].getValue(), g);
							}
						}
						break;
					}
						
					case 8:
						this.tableRenderer.paintCards (g);
						drawPlaces (g);
						break;
						
					case 9:
					case 12:
					{
						this.tableRenderer.paintCards (g);

						// cards played to the trick
						CardBoard renderer = this.tableRenderer;
						Vector participants = renderer.game.gameState.seats.participants;
						for (int i = 0; i < participants.size(); i++)
						{
							Participant participant = (Participant) participants.elementAt (i);
							Card played;
							if ((played = participant.playedCard) != null)
							{
								Point position = renderer.cardPosition (participant.id, i);
								renderer.drawCard (played.suit, played.rank, 0, false, position.x, position.y, g);
							}
						}
						int frame;
						if ((frame = renderer.game.gameState.engine.talon.getTrumpSuit()) != -1)
						{
							renderer.extraImage.setFrame (frame);
							// A trick marker frame of -1 means none. The marker is drawn at a
							// fixed point; when acesMarriageShown is set it is drawn again with frame 4
							// over any trick frame.
							renderer.extraImage.draw (g, 43, 305);
						}
						if (renderer.game.acesMarriageShown)
						{
							renderer.extraImage.setFrame (4);
							renderer.extraImage.draw (g, 43, 305);
						}
						
						drawPlaces (g);
						break;
					}

					default:
						String s = "drawGameState(): Wrong game state: " + this.game.gameState.state;
						log.error (s);
						appendLog (s);
						break;
				} // game state switch
		}
	}

	/**
	 * Draw places of participants.
	 * @param g
	 */
	private void drawPlaces (Graphics g)
	{
		for (int i = 0; i < this.game.maxPlayers; i++)	
		{
            PlayerSeat seat = (PlayerSeat) this.game.players.elementAt (i);
			
			// paint slot
			this.placeRenderer.paintSlot (g, seat);
			
			// paint cards of given seat
			CardBoard renderer = this.tableRenderer;
			CardSelection selection = this.cardSelection;
			if (seat.player != null)
			{
				Participant participant = (Participant) seat.player;
				// Slot 0 on screen is the own seat, shown face up unless the hand is hidden; every
				// other slot shows backs.
				int screenIndex = ((GameCanvasView) renderer.game.view).prevIndex (seat.seatIndex);
				Vector hand = participant.hand;
				int size = hand.size();
				// While dealing (midletState 2), only the number of cards dealt so far is drawn,
				// not the whole hand.
				if (renderer.game.midletState == 2 && size > 0)
				{
					size = renderer.offsets[renderer.game.gameState.seats.indexOf (participant)];
				}
				if (screenIndex == 0 && !participant.hasDiscarded())
				{
					// own cards face up, drawn from right to left
					int x = renderer.centerRow (size) + (size - 1) * (CardBoard.cardWidth + renderer.spacing);
					int y = CardBoard.ownSeatY();
					if (renderer.game.isMyTurn() && (renderer.game.gameState.state == 7 || renderer.game.gameState.state == 9))
					{
						boolean hasSelected = false;
						int focusX = -1;
						int focusY = -1;
						int focusIndex = -1;
						// The selection list is walked in the same right-to-left order as the
						// hand. The focused card still takes up its slot, but is drawn later and a
						// third of a card height higher so it sits on top.
						for (int j = selection.cards.size() - 1; j >= 0; j--)
						{
							SelectableCard item = (SelectableCard) selection.cards.elementAt (j);
							Card card = item.card;
							int mode = 0;
							if (!item.enabled)
							{
								mode = 1;
							}
							else if (item.selected)
							{
								hasSelected = true;
								mode = 2;
							}
							if (item.primary)
							{
								// focused card is drawn last, raised
								focusIndex = j;
								focusX = x;
								focusY = y - CardBoard.cardHeight / 3;
								x -= CardBoard.cardWidth + renderer.spacing;
							}
							else
							{
								renderer.drawCard (card.suit, card.rank, mode, false, x, y, g);
								x -= CardBoard.cardWidth + renderer.spacing;
							}
						}
						if (focusIndex != -1)
						{
							SelectableCard item = (SelectableCard) selection.cards.elementAt (focusIndex);
							int mode = item.selected ? 2 : 0;
							renderer.drawCard (item.card.suit, item.card.rank, mode, false, focusX, focusY, g);
						}
						// Chosen exchange cards show only in state 7 during the exchange phases
						// (midletState 5 or 6), and follow the slide while it runs. A choice of -1
						// means no card chosen.
						if (hasSelected && renderer.game.gameState.state == 7 && (renderer.game.midletState == 5 || renderer.game.midletState == 6))
						{
							// cards chosen for exchange
							int firstX = renderer.leftX;
							int secondX = renderer.rightX;
							int firstY = renderer.topY;
							int secondY = renderer.topY;
							if (renderer.isSlidingCards())
							{
								firstX = renderer.slideX[0].getValue();
								firstY = renderer.slideY[0].getValue();
								secondX = renderer.slideX[1].getValue();
								secondY = renderer.slideY[1].getValue();
							}
							Card first;
							if ((first = selection.firstSelected == -1 ? null : ((SelectableCard) selection.cards.elementAt (selection.firstSelected)).card) != null)
							{
								renderer.drawCard (first.suit, first.rank, 0, false, firstX, firstY, g);
							}
							Card second;
							if ((second = selection.lastSelected == -1 ? null : ((SelectableCard) selection.cards.elementAt (selection.lastSelected)).card) != null)
							{
								renderer.drawCard (second.suit, second.rank, 0, false, secondX, secondY, g);
							}
						}
					}
					else
					{
						for (int j = size - 1; j >= 0; j--)
						{
							Card card = (Card) hand.elementAt (j);
							renderer.drawCard (card.suit, card.rank, 0, false, x, y, g);
							x -= CardBoard.cardWidth + renderer.spacing;
						}
					}
				}
				else
				{
					// card backs next to the slot
					int offset = SeatPainter.itemHeight + 2;
					if (screenIndex == 0)
					{
						offset = -2 - CardBoard.miniHeight;
					}
					int y = renderer.placeRenderer.slotPos[screenIndex].y + offset;
					// Backs overlap with a 2 px step, so the stack is (size*2 + backWidth) wide
					// and is centred under the slot. Slot 0 places them above the slot instead of
					// below.
					int x = renderer.placeRenderer.slotPos[screenIndex].x + Utils.halfDistance (SeatPainter.itemWidth, (size << 1) + CardBoard.miniWidth);
					for (int j = 0; j < size; j++)
					{
						renderer.miniCardImage.draw (g, x, y);
						x += 2;
					}
				}
			}
		}
	}
	
	/**
	 * Handle pointer click on the screen.
	 */
	public final boolean onPointer (int x, int y)
	{
		if (super.onPointer (x, y))
		{
			return true;
		}
		// If the pointer hits no slot, j stays -1; isPlaceFree(-1) is still called with it.
		// Tapping the focused free place takes the seat, while tapping another free place only
		// moves focus.
		if (this.game.seatState == 1)
		{
			// find the place slot under the pointer
			int j = -1;
			for (int k = 0; k < this.placeRenderer.slotPos.length; k++)
			{
				if (y > this.placeRenderer.slotPos[k].y && y < this.placeRenderer.slotPos[k].y + SeatPainter.itemHeight
						&& x > this.placeRenderer.slotPos[k].x && x < this.placeRenderer.slotPos[k].x + SeatPainter.itemWidth)
				{
					j = k;
					break;
				}
			}
			if (isPlaceFree (j))
			{
				focusPlace (this.game.selectedPlace);
				if (j == this.game.selectedPlace)
				{
					this.game.removeSpectator();
				}
				else
				{
                    this.game.selectedPlace = j;
					focusPlace (j);
				}
			}
		}
		if (this.game.isMyTurn() && this.inputEnabled)
		{
			int state = this.game.gameState.state;
			if (state != 7 && state != 9)
			{
				return false;
			}

			// find own card under the pointer
			CardBoard renderer = this.tableRenderer;
			int bottomY = CardBoard.ownSeatY();
			int cardIndex = -1;
			// The vertical band includes the raised third of the focused card.
			if (y >= bottomY - CardBoard.cardHeight / 3 && y <= bottomY + CardBoard.cardHeight)
			{
				int size = renderer.game.currentPlayer.hand.size();
				int left = renderer.centerRow (size);
				if (x >= left)
				{
					for (int k = 0; k < size; k++)
					{
						// Tap hit test: cards are laid out left to right from computeLeftX, so the
						// k-th card matches the k-th selection entry. Only the primary card's
						// raised part counts above bottomY, and disabled cards never hit.
						if (x >= left && x < left + CardBoard.cardWidth)
						{
							SelectableCard card;
							if ((card = (SelectableCard) ((GameCanvasView) renderer.game.view).cardSelection.cards.elementAt (k)) != null && card.enabled)
							{
								int top = bottomY;
								int bottom = bottomY + CardBoard.cardHeight;
								if (card.primary)
								{
									top = bottomY - CardBoard.cardHeight / 3;
								}
								cardIndex = y >= top && y <= bottom ? k : -1;
							}
							break;
						}
						left += CardBoard.cardWidth + renderer.spacing;
					}
				}
			}

			if (cardIndex != -1)
			{
				// The first tap on a card focuses it and a second tap acts on it, matching the
				// FIRE key.
				if (this.cardSelection.focusIndex == cardIndex)
				{
					switch (state)
					{
						case 7:
							if (!this.cardSelection.toggleCard())
							{
								showExchangeButtons();
							}
							break;
						case 9:
							this.inputEnabled = false;
							this.cardSelection.takeFocusedCard();
							this.game.sendMove (-1);
							break;
						default:
							break;
					}
				}
				else // different primary
				{
					((SelectableCard) this.cardSelection.cards.elementAt (this.cardSelection.focusIndex)).primary = false;
					SelectableCard card = (SelectableCard) this.cardSelection.cards.elementAt (cardIndex);
					this.cardSelection.focusIndex = cardIndex;
					card.primary = true;
				}
				focusArea (0);
			}
		}
		return true;
	}
	
	
	/**
	 * Focus one of participant places, by its ordinal.
	 * This means the image in the slot will be reclaimed.
	 * @param index Index of place to focus.
	 */
	public final void focusPlace (int index)
	{
		int width = SeatPainter.itemWidth;
		int x = this.placeRenderer.slotPos[index].x;
		// Slot 0 spans the whole screen width, so its whole row is repainted.
		if (index == 0) 
		{
			x = 0;
			width = Screen.getScreenWidth();
		}
		repaintRegion (x, this.placeRenderer.slotPos[index].y, width, SeatPainter.itemHeight);		
	}
	
	/**
	 * Mark as dirty one of the trick areas in the game. This
	 * does not do actual redraw, but rather adds the area to
	 * reclamation list, accumulating it with other dirty areas.
	 * @param index
	 */
	public final void focusArea (int index)
	{
		int width = SeatPainter.itemWidth;
		int x = this.tableRenderer.placeRenderer.slotPos[index].x;
		int y = this.tableRenderer.placeRenderer.slotPos[index].y + SeatPainter.itemHeight + 2;
		int height = CardBoard.cardHeight;
		// area 0 is the own hand
		if (index == 0)
		{
			// Area 0 covers a 360 px wide band from the top row down to the bottom of the own
			// hand, so it includes the exchange cards and the raised focus card.
			height = height + CardBoard.ownSeatY() - this.tableRenderer.topY;
			y = this.tableRenderer.topY;
			x = 0;
			width = 360;
		}
		repaintRegion (new Rect (x, y, width, height));
	}
	
	public final void focusLabel (int index)
	{
		repaintRegion (this.placeRenderer.labelPos[index].x,this.placeRenderer.labelPos[index].y, SeatPainter.labelWidth, SeatPainter.labelHeight);
	}
	
	/**
	 * Focus on a single point, means card-sized square on screen.
	 * @param x - X coordinate of point to focus (top left corner of focused area).
	 * @param y - Y coordinate of point to focus (top left corner of focused area).
	 */
	public final void focusPoint (int x, int y)
	{
		repaintRegion (x, y, CardBoard.cardWidth, CardBoard.cardHeight);
	}

	/**
	 * A new party starts: the card renderers and the bid controls of the last party are dropped.
	 */
	public final void onPartyStarted()
	{
		clearBidSlider();
		tableRenderer = new CardBoard (game);
		cardSelection = new CardSelection (game);
		inputEnabled = true;
		repaintGameArea();
	}

	/**
	 * Focus onto table area.
	 */
	public final void focusTable()
	{
		// Height runs from the top row to the bottom edge of a card in the bottom row.
		repaintRegion (0, this.tableRenderer.topY, Screen.getScreenWidth(), this.tableRenderer.bottomY + CardBoard.cardHeight - this.tableRenderer.topY);
	}

}
