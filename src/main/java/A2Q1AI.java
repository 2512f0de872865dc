public interface A2Q1AI {

   public A2Q1GameI.Move move( A2Q1GameI game );
}
