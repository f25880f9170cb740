// Stand-in for Minecraft 1.20.1 (net.minecraft.SharedConstants); not the real game class.
package net.minecraft;

public class SharedConstants {

    /** isAllowedChatCharacter: not the section sign, not a control character, not DEL */
    public static boolean m_136188_(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    /** filterText: the text without the characters isAllowedChatCharacter refuses */
    public static String m_136190_(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (m_136188_(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
