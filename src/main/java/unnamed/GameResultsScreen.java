/*
 * Builds the end-of-game window: a title naming the match winner, the game winner, the time-out
 * loser or the player who gave up, followed by a score table with one row per player. The game
 * type picks the row builder: money types sort by money change, the command type orders the
 * table's player results by their last score, and other types keep seat order with score changes.
 * While the window is open, the game logic is marked not releasable, and onClosed sets it back.
 * Events 7 and 8 set the window state to 10001 and 10002.
 */
package unnamed;

import java.util.Vector;

public final class GameResultsScreen extends TitledWindow
{
    /**
     * Mode 2 selects toolbar -12 and, for game types other than ordinary and command, a third
     * column for extra scoring information.
     */
    private int mode;
    private GameLogic table;
    private GameState gameState;
    private TextStyle font;
    private TextStyle windowFont;

    protected GameResultsScreen(int x, int y, GameLogic table, int mode, String endReason)
    {
        super(x, y, "");
        this.table = table;
        this.gameState = table.gameState;
        this.mode = mode;

        // set back to true in onClosed
        table.setReleasable(false);

        windowFont = Resources.getFont(1);
        font = TextStyle.getDefault();

        int toolbarId = -10;
        if (mode == 2) {
            toolbarId = -12;
        }

        MenuFactory.getToolbar(toolbarId);

        Container container = new ColumnContainer();
        container.setMargins(0, 15, 0, 0);

        String title = "";
        // use a different title if it's the end of the match
        if (table.matchState != null)
        {
            // Reads the first winner, so winners must be non-empty whenever matchState is set or
            // the game ended ordinarily.
            title = "\n_gamefinished!\n" + ((Participant)gameState.winners.firstElement()).name + " _winmatch!";
        }
        else
        {
            if (endReason == null || endReason.equals("ordinary"))
            {
                title = "\n_gamefinished!\n" + ((Participant)gameState.winners.firstElement()).name + " _won!";
            }
            else if (endReason.equals("timeout"))
            {
                title = "\n_timeexp ";
                // Appends the playerName of the first entry whose outcome is "loose"; if none
                // matches, only the time-expired text is shown.
                for (int i = 0; i < table.playerResults.length; i++)
                {
                    if (table.playerResults[i].outcome.equals("loose"))
                    {
                        title += table.playerResults[i].playerName;
                        break;
                    }
                }
            } else if (endReason.equals("giveup")) {
                for (int i = 0; i < table.playerResults.length; i++)
                    if (table.playerResults[i].outcome.equals("loose")) {
                        title += table.playerResults[i].playerName;
                        break;
                    }
                // For a give-up the title starts with the loser's name, with no leading newline.
                title += " _capit. _gamefinished!";
            }
        }            
       
        StaticText titleText = new StaticText(title);
        titleText.setAlign(3);        
        titleText.setFont(font);
        container.add(titleText);        

        // A null type becomes empty so the equals checks below cannot throw; an empty type uses
        // buildScores, and in mode 2 it still gets three columns with an empty third cell.
        String scoreType = table.getGameType();
        if (scoreType == null) {
            scoreType = "";
        }
        
        // add a column for rating or money changes if necessary
        int columns = 2;
        if (this.mode == 2 && !scoreType.equals("ordinary") && !scoreType.equals("command"))
        {
            columns = 3;
        }

        // create results table
        int columnWidth[] = new int[columns];
        // One row per player, as counted by gameState.playerCount.
        int rowHeight[] = new int[gameState.playerCount];
        if (columns == 3)
        {
            // With three columns the widths are -30, -25 and -200; the loop sets only index 2.
            columnWidth[0] = -30;
            columnWidth[1] = -25;
            for (int i = 2; i < columns; i++)
            {
                columnWidth[i] = -200;
            }
        } else {
            columnWidth[0] = -50;
            columnWidth[1] = -200;
        }
        
        for (int i = 0; i < rowHeight.length; i++)
        {
            rowHeight[i] = windowFont.getHeight() << 1;
        }        
        
        TableView scoreTable = new TableView(columnWidth, rowHeight);
        scoreTable.setGridLines(true);
        scoreTable.gridColor = 0;
        scoreTable.setMargins(0, 15, 0, 15);
        if (columns == 2) {
            scoreTable.setHorizontalScroll(false);
            scoreTable.setWidth(288);
            scoreTable.setAlign(3);            
        } else {
            // the percent columns share the width of the window
            scoreTable.setFillWidth(true);
        }        
        Vector sortedScores;
        // Money types sort by money change, the command type uses the table's player results, and
        // anything else keeps seat order.
        if (scoreType.equals("jagmoney") || scoreType.equals("chips")) {
            sortedScores = buildSortedScores();
        } else if (scoreType.equals("command")) {
            sortedScores = buildTeamOrder();
        } else {
            sortedScores = buildScores();
        }
                
        // put the scores into the table
        if (!scoreType.equals("command")) {
            for (int i = 0; i < sortedScores.size(); i++) {
                PlayerScore playerScore = (PlayerScore) sortedScores.elementAt(i);
                Participant hand = playerScore.player;
                // Default row colour; rows for hands found in the winners list get the darker
                // colour.
                int color = 0x4882A4;
                // Each winner's hand is highlighted with the darker colour.
                if (gameState.winners != null && isWinner(hand)) {
                    color = 0x225D7E;
                }
                addRow(scoreTable, hand.name, windowFont, 0, i, color);
                // The total score is cast to int before display.
                addRow(scoreTable, "" + (int)hand.totalScore(), windowFont, 1, i, color);
                if (columns == 3) {
                    // Additional scoring information
                    String value = "";
                    if (scoreType.equals("jagmoney") || scoreType.equals("chips")) {
                        // Money example: scores {50, 10} give "+50 (10)" followed by the currency
                        // name; a second value of 0 or less is left out. Rating example: {1600,
                        // -12} gives "1600(-12)", and {1600, 12} gives "1600(+12)".
                        value = String.valueOf(playerScore.scores[0]);
                        if (playerScore.scores[0] > 0) value = "+" + value;
                        if (playerScore.scores[1] > 0) value += " (" + playerScore.scores[1] + ")";
                        value += " " + this.table.currencyName;
                    } else if (scoreType.equals("rating")) {
                        value = String.valueOf(playerScore.scores[0]) + "(";
                        if (playerScore.scores[1] > 0) value += "+";
                        value += String.valueOf(playerScore.scores[1]) + ")";
                    }
                    addRow(scoreTable, value, windowFont, 2, i, color);
                }
            }
        } else {            
            for (int i = 0; i < sortedScores.size(); i++) {
                PlayerResult result = (PlayerResult) sortedScores.elementAt(i);
                int color = 0x4882A4;
                // Only the first row, which has the highest last score after buildTeamOrder, gets
                // the darker colour, even when it is tied.
                if (i == 0) {
                    color = 0x225D7E;
                }
                addRow(scoreTable, result.playerName, windowFont, 0, i, color);
                // Shows only the last entry of each player's scores.
                addRow(scoreTable, "" + result.scores[result.scores.length-1], windowFont, 1, i, color);
            }
        }

        container.add(scoreTable);

        addLabeledItem(container, title, 5122, toolbarId, true);

        arrowNavigation = false;

        relayout();
    }

    public final void onItemEvent(int event, Component item, Component firstItem)
    {
        switch (event)
        {
            case 7:
                setState(10001);
                break;

            case 8:
                setState(10002);
                break;
        }
    }

    protected final void onSelect(int listItem)
    {
    }

    protected final void onClosed()
    {
        table.setReleasable(true);
    }

    /**
     * Keeps seat order, pairing each hand with its score change from the game logic.
     */
    private Vector buildScores()
    {
        Vector playerScores = new Vector();
        int count = gameState.seats.playerCount();
        for (int i = 0; i < count; i++) {
            Participant hand = gameState.seats.participant(i);
            playerScores.addElement(new PlayerScore(hand, table.getScoreChange(hand)));
        }
        return playerScores;
    }

    /**
     * Selection sort on the money change in scores[0], highest first; for example, changes 5, -3,
     * 8 come out as 8, 5, -3. The last remaining element is appended after the loop, so at least
     * one participant is required.
     */
    private Vector buildSortedScores()
    {
        int count = gameState.seats.playerCount();
        Vector scores = new Vector();
        Vector sortedScores = new Vector();
        for (int i = 0; i < count; i++) {
            Participant hand = gameState.seats.participant(i);
            scores.addElement(new PlayerScore(hand, table.getMoneyChange(hand)));
        }
        
        while (scores.size() > 1) {
            PlayerScore topScore = (PlayerScore)scores.elementAt(0);
            for (int i = 1; i < scores.size(); i++) {
                PlayerScore score = (PlayerScore)scores.elementAt(i);
                // The strict comparison keeps the earliest of equal scores as the pick.
                if (topScore.scores[0] < score.scores[0]) topScore = score;
            }
            scores.removeElement(topScore);
            sortedScores.addElement(topScore);
        }
        sortedScores.addElement(scores.elementAt(0));
        
        return sortedScores;
    }

    /**
     * Insertion sort of the player results by the last entry of scores, highest first. The
     * result starts from element 0, so an empty array throws.
     */
    private Vector buildTeamOrder() {
        Vector result = new Vector();
        result.addElement(table.playerResults[0]);
        // An entry goes right after the nearest entry with a strictly higher score, so an equal
        // score lands ahead of earlier equals. For example, last scores 3, 5, 3 give 5, then the
        // second 3, then the first 3.
        for (int i = 1; i < table.playerResults.length; i++) {
            int j;
            for (j = result.size()-1; j >= 0; j--) {
                PlayerResult placed = (PlayerResult)result.elementAt(j);
                PlayerResult next = table.playerResults[i];
                if (placed.scores[placed.scores.length-1] > next.scores[next.scores.length-1]) {
                    result.insertElementAt(next, j+1);
                    break;
                }
            }
            if (j == -1) result.insertElementAt(table.playerResults[i], 0);
        }
        
        return result;
    }

    private boolean isWinner(Participant hand) {
        // Compares with equals against each entry of winners; winners must not be null here.
        for (int i = 0; i < gameState.winners.size(); i++) {
            if (hand.equals(gameState.winners.elementAt(i))) return true;
        }
        return false;
    }

    private static void addRow(TableView table, String caption,TextStyle font, int column, int row, int color) {
        // Places a label in the given cell and colours that cell's background.
        Label label = new Label(caption);
        label.setAlign(3);
        label.setFont(font);
        table.setCell(label, column, row);
        table.setCellBackground(column, row, color);
    }
}
