public interface A2Q1GameI {
   public  char[][] board(); // O(n).
   public  int score( char p ); // O(n) time. n=number of cells.
   public  int millisLeft();  // Milliseconds left before your player times out.
   public  int currentPlayer();

   public  int players();

   public  boolean canMove( Move direction );

   public enum Move { NONE, N, S, E, W };

}
