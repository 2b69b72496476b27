// the highscore list, best first, kept through RMS as "highscores" (the count), "name<i>" and "score<i>"
public class HighscoreHandler {
	public static final int MAX = 5;
	public static String[] names;
	public static String[] values;

	static {
		int n = RMS.getAsInteger("highscores");
		names = new String[n];
		values = new String[n];
		for (int i = 0; i<n; i++) {
			names[i] = RMS.get("name"+i);
			values[i] = RMS.get("score"+i);
		}
	}

	// true when the score beats the last place, an empty place counting as 0
	public static boolean ranks(int score) {
		return score>(values.length<MAX ? 0 : Integer.parseInt(values[MAX-1]));
	}

	public static void add(String name, int score) {
		int i = values.length<MAX ? values.length : MAX-1;
		String[] newNames = new String[i+1];
		String[] newValues = new String[i+1];
		for (; i>0 && score>Integer.parseInt(values[i-1]); i--) {
			newNames[i] = names[i-1];
			newValues[i] = values[i-1];
		}
		newNames[i] = name;
		newValues[i] = String.valueOf(score);
		System.arraycopy(names, 0, newNames, 0, i);
		System.arraycopy(values, 0, newValues, 0, i);
		names = newNames;
		values = newValues;

		for (int j = 0; j<names.length; j++) {
			RMS.set("name"+j, names[j]);
			RMS.set("score"+j, values[j]);
		}
		RMS.set("highscores", String.valueOf(names.length));
	}
}
