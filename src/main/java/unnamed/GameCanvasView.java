package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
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
	
	SeatPainter seatPainter;
	
	public CardBoard cardBoard;
	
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
		// Screen indices lag game seat indices by screenPlaceOffset and wrap below zero. With
		// maxPlayers 4 and offset 1, index 0 maps to 3 and index 2 maps to 1.
		int result = index - this.screenPlaceOffset;
		if (result < 0) 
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
		// Inverse of prevIndex, but the wrap fires only when the sum exceeds maxPlayers, so a sum
		// exactly equal to maxPlayers is returned unwrapped. With maxPlayers 4 and offset 1, index
		// 3 maps to 4 and index 4 maps to 1.
		int result = this.screenPlaceOffset + index;
		if (result > this.game.maxPlayers) 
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
		seatPainter = new SeatPainter (game);
		cardBoard = new CardBoard (game);
        cardSelection = new CardSelection (game);
		
		if (this.game.isLocalGame() && !this.game.loaded)
		{
			this.game.startDealAnimation ();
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
		// selectedPlace wraps at players.size(), not at maxPlayers.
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
		
		PlayerSeat place = this.game.getSeat (index);
		
		if (place == null)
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
			final String message = "gameUpdate Error!" + e.toString ();
			log.error (message);
			appendLog (message);
			e.printStackTrace ();
			// Any failure during an update is reported and the table is re-entered to recover it.
			TableManager.reportException (this.game.tableInfo.tableId);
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

		// seatState 1 is place choosing: every key is consumed here and no move input is handled.
		// Each focusPlace pair marks the old and new slot dirty so both get repainted.
		if (this.game.seatState == 1)
		{
			// choosing a place
			switch (keyCode)
			{
			case Canvas.UP:
			case Canvas.KEY_NUM2:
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
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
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
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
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
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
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
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				this.game.sitDownAtSelectedPlace();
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
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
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
						SelectableCard card = (SelectableCard) selection.cards.elementAt (j);
						if (card.enabled)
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
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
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
						SelectableCard card = (SelectableCard) selection.cards.elementAt (j);
						if (card.enabled)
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
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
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
		
		int[] keys = { Canvas.KEY_NUM1, Canvas.KEY_NUM3 };
		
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
						TableClient.standUp (this.game.tableInfo.tableId);
						break;
					case 3:
                        PlayerSeat seat = this.game.getSeat (this.game.playerId);
						if (seat != null)
						{
							// The sit-out flag is toggled locally before the server is told, so
							// the sent value is the new one.
							seat.isSittingOut = !seat.isSittingOut;
							TableClient.sendSitOut (this.game.tableInfo.tableId, new Integer (seat.seatIndex), new Boolean (seat.isSittingOut));							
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
						this.cardBoard.startSlide();
						// animationPhase 6 marks the exchange slide in progress, and drawPlaces then
						// draws the chosen cards at the sliding positions.
						this.game.animationPhase = 6;
						break;
					case 1600:
						this.game.cancelExchange();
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
						GameInfoScreen rulesScreen = (GameInfoScreen) WindowManager.getWindowById (800);
						if (rulesScreen != null)
						{
							rulesScreen.buildScreen();
							rulesScreen.refresh();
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
		switch (this.game.animationPhase)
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
						this.cardBoard.paintMoving (g, true);
						break;
					
					case 4:
					case 10:
					case 11:
						// Paint order sets layering: here moving cards go under the places, while
						// in states 3 and 5 they are drawn over them.
						this.cardBoard.paintMoving (g, false);
						drawPlaces (g);
						break;

					case 7:
					{
						if (this.game.animationPhase == 4)
						{
							this.cardBoard.paintMoving (g, false);
						}
						else
						{
							this.cardBoard.paintCards (g);
						}
						drawPlaces (g);

						// cards being slid during exchange
						CardBoard renderer = this.cardBoard;
						// Opponents' exchange slide always draws exactly two cards, so
						// exchangedCards must hold at least two while sliding.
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
						this.cardBoard.paintCards (g);
						drawPlaces (g);
						break;
						
					case 9:
					case 12:
					{
						this.cardBoard.paintCards (g);

						// cards played to the trick
						CardBoard renderer = this.cardBoard;
						Vector participants = renderer.game.gameState.seats.participants;
						for (int i = 0; i < participants.size(); i++)
						{
							Participant participant = (Participant) participants.elementAt (i);
							Card played = participant.playedCard;
							if (played != null)
							{
								Point position = renderer.cardPosition (participant.id, i);
								renderer.drawCard (played.suit, played.rank, 0, false, position.x, position.y, g);
							}
						}
						int trumpSuit = renderer.game.gameState.engine.talon.getTrumpSuit();
						if (trumpSuit != -1)
						{
							renderer.extraImage.setFrame (trumpSuit);
							// A trump suit of -1 means no trump marker. The marker is drawn at a
							// fixed point; when acesMarriageShown is set it is drawn again with frame 4
							// over any trump frame.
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
						String message = "drawGameState(): Wrong game state: " + this.game.gameState.state;
						log.error (message);
						appendLog (message);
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
			this.seatPainter.paintSlot (g, seat);
			
			// paint cards of given seat
			CardBoard renderer = this.cardBoard;
			CardSelection selection = this.cardSelection;
			if (seat.player != null)
			{
				Participant participant = (Participant) seat.player;
				// Slot 0 on screen is the own seat, shown face up unless the hand is hidden; every
				// other slot shows backs.
				int screenIndex = ((GameCanvasView) renderer.game.view).prevIndex (seat.seatIndex);
				Vector hand = participant.hand;
				int size = hand.size();
				// While dealing (animationPhase 2), only the number of cards dealt so far is drawn,
				// not the whole hand.
				if (renderer.game.animationPhase == 2 && size > 0)
				{
					size = renderer.dealtCounts[renderer.game.gameState.seats.indexOf (participant)];
				}
				if (screenIndex == 0 && !participant.isHandHidden())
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
						// (animationPhase 5 or 6), and follow the slide while it runs. A choice of -1
						// means no card chosen.
						if (hasSelected && renderer.game.gameState.state == 7 && (renderer.game.animationPhase == 5 || renderer.game.animationPhase == 6))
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
							Card first = selection.firstSelected == -1 ? null : ((SelectableCard) selection.cards.elementAt (selection.firstSelected)).card;
							if (first != null)
							{
								renderer.drawCard (first.suit, first.rank, 0, false, firstX, firstY, g);
							}
							Card second = selection.lastSelected == -1 ? null : ((SelectableCard) selection.cards.elementAt (selection.lastSelected)).card;
							if (second != null)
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
					int y = renderer.seatPainter.slotPos[screenIndex].y + offset;
					// Backs overlap with a 2 px step, so the stack is (size*2 + backWidth) wide
					// and is centred under the slot. Slot 0 places them above the slot instead of
					// below.
					int x = renderer.seatPainter.slotPos[screenIndex].x + Utils.halfDistance (SeatPainter.itemWidth, (size << 1) + CardBoard.miniWidth);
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
		// If the pointer hits no slot, touchedPlace stays -1; isPlaceFree(-1) is still called with it.
		// Tapping the focused free place takes the seat, while tapping another free place only
		// moves focus.
		if (this.game.seatState == 1)
		{
			// find the place slot under the pointer
			int touchedPlace = -1;
			for (int k = 0; k < this.seatPainter.slotPos.length; k++)
			{
				if (y > this.seatPainter.slotPos[k].y && y < this.seatPainter.slotPos[k].y + SeatPainter.itemHeight
						&& x > this.seatPainter.slotPos[k].x && x < this.seatPainter.slotPos[k].x + SeatPainter.itemWidth)
				{
					touchedPlace = k;
					break;
				}
			}
			if (isPlaceFree (touchedPlace))
			{
				focusPlace (this.game.selectedPlace);
				if (touchedPlace == this.game.selectedPlace)
				{
					this.game.sitDownAtSelectedPlace();
				}
				else
				{
                    this.game.selectedPlace = touchedPlace;
					focusPlace (touchedPlace);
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
			CardBoard renderer = this.cardBoard;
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
						// Tap hit test: cards are laid out left to right from centerRow, so the
						// k-th card matches the k-th selection entry. Only the primary card's
						// raised part counts above bottomY, and disabled cards never hit.
						if (x >= left && x < left + CardBoard.cardWidth)
						{
							SelectableCard card = (SelectableCard) ((GameCanvasView) renderer.game.view).cardSelection.cards.elementAt (k);
							if (card != null && card.enabled)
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
		int x = this.seatPainter.slotPos[index].x;
		// Slot 0 spans the whole screen width, so its whole row is repainted.
		if (index == 0) 
		{
			x = 0;
			width = Screen.getScreenWidth();
		}
		repaintRegion (x, this.seatPainter.slotPos[index].y, width, SeatPainter.itemHeight);		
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
		int x = this.cardBoard.seatPainter.slotPos[index].x;
		int y = this.cardBoard.seatPainter.slotPos[index].y + SeatPainter.itemHeight + 2;
		int height = CardBoard.cardHeight;
		// area 0 is the own hand
		if (index == 0)
		{
			// Area 0 covers a 360 px wide band from the top row down to the bottom of the own
			// hand, so it includes the exchange cards and the raised focus card.
			height = height + CardBoard.ownSeatY() - this.cardBoard.topY;
			y = this.cardBoard.topY;
			x = 0;
			width = 360;
		}
		repaintRegion (new Rect (x, y, width, height));
	}
	
	public final void focusLabel (int index)
	{
		repaintRegion (this.seatPainter.labelPos[index].x,this.seatPainter.labelPos[index].y, SeatPainter.labelWidth, SeatPainter.labelHeight);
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
		cardBoard = new CardBoard (game);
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
		repaintRegion (0, this.cardBoard.topY, Screen.getScreenWidth(), this.cardBoard.bottomY + CardBoard.cardHeight - this.cardBoard.topY);
	}

}
