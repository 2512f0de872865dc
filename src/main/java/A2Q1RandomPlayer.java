public class A2Q1RandomPlayer implements A2Q1AI {

   public A2Q1GameI.Move move( A2Q1GameI game ) {

      A2Q1GameI.Move result;
      if(Math.random() < 0.0) {   // How often to timeout.
         System.out.println("Will timeout in...");
         long m = game.millisLeft();
        
         for(;;) {
            if(m - game.millisLeft() > 1000) {
               m = game.millisLeft();
               System.out.println(" " + m / 1000);
            }
         }
      }
      do {
         result = A2Q1GameI.Move.values()[(int) (Math.random() * 4 + 1)];
      } while(!game.canMove(result));

      return result;
   }

   public String toString() {
      return "Random player" ;
   }
}
