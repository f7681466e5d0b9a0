import android.app.Activity;
import android.os.Bundle;

/** The example game: one activity that does the game's part and calls the SDK's entry points. */
public class ExampleGame extends Activity {

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
