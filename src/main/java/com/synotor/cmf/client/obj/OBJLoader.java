/*
 * Parses Wavefront OBJ text into interleaved vertex buffers and groups them into ModelGroup
 * instances by name. loadObjModel hands the reader to readLines, which in one pass collects
 * positions, texture coordinates, normals, object names and runs of face lines, then builds one
 * flipped FloatBuffer per face run through processVertex. Each face is emitted as four vertices of
 * eight floats. Any parse or read failure ends in an empty map, and the reader is closed on every
 * path.
 */
package com.synotor.cmf.client.obj;

import com.synotor.cmf.util.Vector2f;
import com.synotor.trafficsim.client.model.ModelGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.BufferUtils;

public class OBJLoader
{
    /**
     * Objects that share a name are appended to the same ModelGroup; a parse with no face runs, or
     * any exception, yields a new empty map.
     */
    public static Map<String, ModelGroup> loadObjModel(BufferedReader reader) {
        try {
            List<RenderableObject> modelTriangles = readLines(reader);
            if (modelTriangles.size() > 0) {
                Map<String, ModelGroup> groups = new HashMap<>();
                for (RenderableObject obj : modelTriangles) {
                    groups.computeIfAbsent(obj.name, modelName -> new ModelGroup(modelName))
                            .getRenderableObjects().add(obj);
                }
                return groups;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the reader on every path, so the caller cannot read from it
            // afterwards.
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>();
    }

    /**
     * Holds one parsed position from a v line or one normal from a vn line.
     */
    private static class Vector3f {

        float x,y,z;

        Vector3f(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Scratch storage for one face as exactly four corners: 4 x 3 position floats, 4 x 2 texture
     * floats and 4 x 3 normal floats.
     */
    private static class Face {

        public float[] vertices = new float[12];
        public float[] textures = new float[8];
        public float[] normals = new float[12];
    }

    private static List<RenderableObject> readLines(BufferedReader reader) throws IOException
    {
        String line = reader.readLine();

        List<Vector3f> vertices = new ArrayList<>();
        List<Vector2f> textures = new ArrayList<>();
        List<Vector3f> normals = new ArrayList<>();
        ArrayList<ArrayList<String[]>> groups = new ArrayList<>();
        ArrayList<String> groupNames = new ArrayList<>();

        // Set while consecutive f lines are read; any o, v, vt or vn line clears it, so the next f
        // line opens a new face run, while other line kinds leave it unchanged.
        boolean readingFaces = false;
        while (line != null) {
            String[] currentLine = splitLine(line);

            if (line.startsWith("f ")) {

                // Face tokens are kept raw and resolved only after the whole file is read, so
                // every vertex list is complete by then.
                if (!readingFaces) {
                    readingFaces = true;
                    groups.add(new ArrayList<>());
                }
                groups.get(groups.size() - 1).add(currentLine);

                line = reader.readLine();
                continue;
            }

            if (line.startsWith("o ")) {
                readingFaces = false;
                // Names are collected in order, and the n-th face run is later paired with the
                // n-th name by index rather than by position in the file.
                groupNames.add(currentLine[1]);
            } else if (line.startsWith("v ")) {
                readingFaces = false;
                Vector3f vertex = new Vector3f(Float.parseFloat(currentLine[1]),
                        Float.parseFloat(currentLine[2]), Float.parseFloat(currentLine[3]));
                vertices.add(vertex);
            } else if (line.startsWith("vt ")) {
                readingFaces = false;
                Vector2f textureCoord = new Vector2f(Float.parseFloat(currentLine[1]),
                        Float.parseFloat(currentLine[2]));
                textures.add(textureCoord);
            } else if (line.startsWith("vn ")) {
                readingFaces = false;
                Vector3f vertex = new Vector3f(Float.parseFloat(currentLine[1]),
                        Float.parseFloat(currentLine[2]), Float.parseFloat(currentLine[3]));
                normals.add(vertex);
            }
            line = reader.readLine();
        }

        ArrayList<RenderableObject> result = new ArrayList<>();

        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) { // Each unconnected group
            ArrayList<String[]> facesString = groups.get(groupIndex);
            // If there are fewer o names than face runs this get throws, and loadObjModel then
            // returns an empty map.
            String groupName = groupNames.get(groupIndex);
            ArrayList<Face> faces = new ArrayList<>();

            for (final String[] currentLine: facesString) {
                // A token count above 4 (the keyword plus four corners) marks a quad; corners
                // beyond the fourth are ignored.
                final boolean quads = currentLine.length > 4;

                Face face = new Face();
                faces.add(face);

                String[] vertex1 = currentLine[1].split("/");
                String[] vertex2 = currentLine[2].split("/");
                String[] vertex3 = currentLine[3].split("/");
                String[] vertex4 = vertex3; // Triangles repeat their third vertex as the fourth

                processVertex(face, vertices, 0, vertex1, textures, normals);
                processVertex(face, vertices, 1, vertex2, textures, normals);
                processVertex(face, vertices, 2, vertex3, textures, normals);
                if (quads) {
                    vertex4 = currentLine[4].split("/");
                }
                // Always called, so a triangle fills the fourth slot with a copy of its third
                // corner and every face contributes four vertices.
                processVertex(face, vertices, 3, vertex4, textures, normals);
            }

            FloatBuffer floatBuffer = BufferUtils.createFloatBuffer(faces.size() * 4 * 8); // 4 vertices per face, 8 floats each (position, texture, normal)
            // For 10 faces the buffer holds 10 x 4 x 8 = 320 floats, laid out per vertex as
            // position, texture, normal with a stride of 8.
            for (Face face : faces) {
                for (int i = 0; i < 4; i++) {
                    // position
                    floatBuffer.put(face.vertices[i * 3]);
                    floatBuffer.put(face.vertices[i * 3 + 1]);
                    floatBuffer.put(face.vertices[i * 3 + 2]);
                    // texture
                    floatBuffer.put(face.textures[i * 2]);
                    floatBuffer.put(face.textures[i * 2 + 1]);
                    // normal
                    floatBuffer.put(face.normals[i * 3]);
                    floatBuffer.put(face.normals[i * 3 + 1]);
                    floatBuffer.put(face.normals[i * 3 + 2]);
                }
            }
            // Flipping sets the limit to the number of floats written and the position back to
            // zero, so readers start at the first vertex.
            floatBuffer.flip();
            result.add(new RenderableObject(groupName, floatBuffer));
        }

        return result;
    }

    /**
     * Splits on single spaces only, so repeated spaces produce empty tokens that shift the indexes
     * the callers read.
     */
    private static String[] splitLine(String line) {
        return line.split(" ");
    }

    /**
     * Resolves one corner's v/vt/vn indexes into slot vertexIndex of the face arrays. All three
     * indexes are required; a corner such as 5//2 leaves an empty texture token and
     * Integer.parseInt throws.
     */
    private static void processVertex(Face face, List<Vector3f> vertices, int vertexIndex, String[] data,
                                      List<Vector2f> textureCoords, List<Vector3f> normals) {
        // OBJ indexes start at 1, so index 1 refers to list element 0.
        int currentVertexPointer = Integer.parseInt(data[0]) - 1;
        Vector3f vertex = vertices.get(currentVertexPointer);
        Vector2f currentTex = textureCoords.get(Integer.parseInt(data[1]) - 1);
        Vector3f currentNorm = normals.get(Integer.parseInt(data[2]) - 1);
        face.vertices[vertexIndex * 3] = vertex.x;
        face.vertices[vertexIndex * 3 + 1] = vertex.y;
        face.vertices[vertexIndex * 3 + 2] = vertex.z;
        face.textures[vertexIndex * 2] = currentTex.getX();
        // The second texture coordinate is stored as 1 minus getZ(), so a value of 0.75 becomes
        // 0.25.
        face.textures[vertexIndex * 2 + 1] = 1 - currentTex.getZ();
        face.normals[vertexIndex * 3] = currentNorm.x;
        face.normals[vertexIndex * 3 + 1] = currentNorm.y;
        face.normals[vertexIndex * 3 + 2] = currentNorm.z;
    }

}
