/**
 * The fixed texts that getText(0, i) and getText(1, i) decode as UTF-8. 8, 9 and 26 to 29 are
 * drawn with the bitmap fonts, so they keep to the glyph strip.
 */
class Texts {

	/**
	 * Read by getText(0, ...), which nothing calls.
	 */
	static byte[][] primaryTexts = new byte[0][];

	static byte[][] secondaryTexts;

	static {
		// A text's place here is its number for getText(1, i). Empty entries hold places, so
		// adding or removing one moves every later number.
		String[] texts = {
			"Cargando...",
			"",
			"Cerrando...",
			"Sí",
			"No",
			"",
			"",
			"",
			"BIEN",
			"MAL",
			"Resultado de la ronda",
			"Tiempo:",
			"Puntos:",
			"",
			"Principiante",
			"Aprendiz",
			"Estudiante",
			"Avanzado",
			"Experto",
			"Curso",
			"Práctica libre",
			"Jugador añadido",
			"La lista de jugadores está llena",
			"Cambio de turno",
			"Le toca jugar a:",
			"Puntos de los dos jugadores en este juego:",
			"JUEGO",
			"TEMA",
			"TIEMPO",
			"AYUDA",
			"Bloqueado"
		};
		secondaryTexts = new byte[texts.length][];
		for(int i = 0; i < texts.length; i++){
			try{
				// A failed encoding leaves that slot null.
				secondaryTexts[i] = texts[i].getBytes("UTF-8");
			}catch(Exception e){
			}
		}
	}
}
