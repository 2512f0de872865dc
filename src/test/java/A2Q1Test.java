/*
 * Tests for the A2Q1 game: moves made by clicking the Swing board, the command line of main run in
 * a separate JVM, how scores and ties are reported, and forfeits when a move times out. The tests
 * share static state (A2Q1.players and A2Q1.quiet), so each test starts by resetting it.
 * System.out is redirected into a buffer for each test so printed messages can be checked, and it
 * is put back afterwards. The tests treat currentPlayer() as 0 once the game is over, and as
 * negative when nextMove must start the next turn.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class A2Q1Test {

   private final PrintStream console = System.out;
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();

   @BeforeEach
   public void reset() {
      // Clears any players set by an earlier test. The tests expect a null slot to play as a
      // human, as in the first test, where both players print "Human player" moves.
      Arrays.fill(A2Q1.players, null);
      A2Q1.quiet = false;
      // Autoflush makes each println show up in the buffer at once, so checks can run while a move
      // is still going.
      System.setOut(new PrintStream(out, true));
   }

   @AfterEach
   public void restore() {
      System.setOut(console);
   }

   @Test
   public void clickMovesHumanEastAndClickBelowBoardForfeits() throws Exception {
      A2Q1.Game game = new A2Q1.Game(2, 8, 8);
      A2Q1[] frame = new A2Q1[1];
      EventQueue.invokeAndWait(() -> {
         frame[0] = new A2Q1(game);
         frame[0].setVisible(true);
      });
      Component board = ((BorderLayout) frame[0].getContentPane().getLayout())
              .getLayoutComponent(BorderLayout.CENTER);
      // Rounds the shorter side up to a cell size, for example a 380-pixel side gives (380-1)/8+1
      // = 48. The first click, at (72, 24), lands in row 0, column 1, just east of player 1 at
      // [0][0].
      int cell = (Math.min(board.getWidth(), board.getHeight()) - 1) / 8 + 1;

      waitFor(() -> game.currentPlayer() == 1, 5000);
      click(board, cell * 3 / 2, cell / 2);
      char[][] cells = game.board();
      // The square player 1 left becomes its lowercase letter, a trail, and its digit moves one
      // cell east.
      assertEquals('a', cells[0][0]);
      assertEquals('1', cells[0][1]);
      assertTrue(out.toString().contains("Human player 1 move: east"));

      waitFor(() -> game.currentPlayer() == 2, 5000);
      // The y value is cell*8+cell/2, which is below the eighth row, so the click is on no cell
      // and player 2 gives up the move. Its digit stays at [7][7].
      click(board, cell / 2, cell * 8 + cell / 2);
      assertEquals(-1, game.currentPlayer());
      assertEquals('2', game.board()[7][7]);
      assertTrue(out.toString().contains("Human player 2 move: none"));
      EventQueue.invokeAndWait(() -> frame[0].dispose());
   }

   @Test
   public void quietModeLoadsAisBySizeAndPrintsWinnersWithTheirScore() throws Exception {
      // Three players on a 5 by 6 board. NoSuchAI cannot be loaded. The output ends with the last
      // move, five board rows, a blank line and then "players,score".
      List<String> lines = runMain("-q", "3", "5,6", "A2Q1RandomPlayer", "NoSuchAI");
      int last = lines.size() - 1;
      assertTrue(lines.contains("Unable to load player NoSuchAI"));
      assertTrue(lines.get(last - 7).contains(" move: "));
      assertEquals("", lines.get(last - 1));

      int[] held = new int[4];
      for (String row : lines.subList(last - 6, last - 1)) {
         assertEquals(6, row.length());
         for (char c : row.replace(" ", "").toCharArray()) {
            // A lowercase letter is counted for player c-'a'+1 and a digit for player c-'0', so
            // held[p] adds up the trail cells and the current cell of player p.
            held[c >= 'a' ? c - 'a' + 1 : c - '0']++;
         }
      }
      String[] winners = lines.get(last).split(",");
      int score = Integer.parseInt(winners[1]);
      for (char w : winners[0].toCharArray()) {
         assertEquals(score, held[w - '0']);
      }
      for (int p = 1; p <= 3; p++) {
         assertTrue(held[p] <= score);
      }
   }

   @Test
   public void badSizesAreNotTakenAndExcessArgumentsAreReported() throws Exception {
      // Neither "0,5" nor "5,x" is taken as a board size, so each is then tried as a player name.
      // The one player slot takes the first A2Q1RandomPlayer and the second is reported as extra.
      // The board rows are 7 long.
      List<String> lines = runMain("-q", "1", "0,5", "5,x", "A2Q1RandomPlayer", "A2Q1RandomPlayer");
      int last = lines.size() - 1;
      assertTrue(lines.contains("Unable to load player 0,5"));
      assertTrue(lines.contains("Unable to load player 5,x"));
      assertTrue(lines.contains("Excess arguments: [A2Q1RandomPlayer]"));
      assertEquals(7, lines.get(last - 2).length());
      assertTrue(lines.get(last).startsWith("1,"));
   }

   @Test
   public void mostCellsWinAndEqualBestScoresTie() {
      A2Q1.players[0] = new A2Q1RandomPlayer();
      A2Q1.players[1] = new A2Q1RandomPlayer();
      A2Q1.Game tie = play(new A2Q1.Game(2, 1, 4));
      // On a 1 by 4 board each player holds a trail cell plus its own cell, so it is 2 to 2. On
      // the 1 by 5 board below, player 1 gets 3 cells.
      assertEquals("a12b\n", tie.toString(true));
      assertTrue(out.toString().contains("Game over: Tie between players 1 2.\n"
              + "Player 1: 2\nPlayer 2: 2\n"));

      A2Q1.Game win = play(new A2Q1.Game(2, 1, 5));
      assertEquals("aa12b\n", win.toString(true));
      assertTrue(out.toString().contains("Game over: Player 1 wins!\n"
              + "Player 1: 3\nPlayer 2: 2\n"));
   }

   @Test
   public void stuckAiAndIdleHumanLoseTheirMoveAfterTheTimeLimit() throws Exception {
      // An AI that never returns, so the game has to end its move when the time limit runs out.
      A2Q1.players[0] = game -> {
         for (;;) {
            game.millisLeft();
         }
      };
      A2Q1.Game game = new A2Q1.Game(2, 2, 2);
      long start = System.currentTimeMillis();
      game.nextMove();
      waitFor(() -> game.currentPlayer() == -2, 20000);
      assertTrue(System.currentTimeMillis() - start >= 15000);
      assertTrue(out.toString().contains("Player 1 timeout."));

      game.nextMove();
      waitFor(() -> game.currentPlayer() == -1, 20000);
      assertTrue(out.toString().contains(" player 2 move: none"));
      // Neither player moved, so both digits are still where they started.
      assertEquals("1 \n 2\n", game.toString(true));
   }

   /** Plays the game to its end as main does in quiet mode. */
   private static A2Q1.Game play(A2Q1.Game game) {
      // A positive value means a move is still in progress, so the loop keeps spinning until the
      // turn is handed back.
      while (game.currentPlayer() != 0) {
         if (game.currentPlayer() < 0) {
            game.nextMove();
         }
      }
      return game;
   }

   private static void waitFor(BooleanSupplier condition, long millis) throws Exception {
      long end = System.currentTimeMillis() + millis;
      while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
      assertTrue(condition.getAsBoolean());
      Thread.sleep(100);   // Let the move's waiter thread start waiting.
   }

   private static void click(Component c, int x, int y) throws Exception {
      // invokeAndWait sends the click on the event thread and waits, so the board's listener has
      // run by the time click returns.
      EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
              System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
   }

   /** Runs A2Q1.main in a child JVM, since it ends in System.exit. */
   private static List<String> runMain(String... args) throws Exception {
      // Starts the child with the java binary of the JVM running the test, and the compiled main
      // classes on its classpath.
      List<String> command = new ArrayList<>(Arrays.asList(
              System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
              "-cp", "target/classes", "A2Q1"));
      command.addAll(Arrays.asList(args));
      // stderr is merged into stdout so that load errors are captured whichever stream they go to.
      // All output is read before waitFor, so the child cannot block on a full pipe.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      List<String> lines = new ArrayList<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
         for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
         }
      }
      assertEquals(0, process.waitFor());
      return lines;
   }
}
