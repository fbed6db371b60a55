/*
 * Builds a path index from a query definition's other:possiblePaths property, or returns null when
 * that property is empty or names nothing. Every name is lower-cased and split on dots into
 * pathParts. The first name, combined with the path property, is split on slashes into levels
 * numbered from 1, each given a base path and a full path.
 */
package ObroRex;

import java.util.HashMap;

class QueryPathIndex {

  private String[][] pathParts;

  private HashMap<Integer, String> fullPaths;

  private HashMap<Integer, String> basePaths;

  public String[][] getPathParts() { return pathParts; }

  public HashMap<Integer, String> getFullPaths() { return fullPaths; }

  public HashMap<Integer, String> getBasePaths() { return basePaths; }

  public static QueryPathIndex parse(QueryDefinition qd) throws ProcessingException {

    // Build the pathparts, index via array
    String possiblePaths = qd.getProperty("other:possiblePaths");
    if( StringUtil.isNullOrEmpty(possiblePaths) ) return null;

    PropertySet props = PropertySetParser.parse(possiblePaths);
    String[] names = props.getNames();
    if( names.length == 0 ) return null;

    QueryPathIndex result = new QueryPathIndex();
    result.pathParts = new String[names.length][];
    for( int i = 0; i < names.length; i++ ) {
      String path = names[i].toLowerCase();
      String[] parts = StringUtil.split(path, true, ".", true);
      result.pathParts[i] = parts;
    }

    result.fullPaths = new HashMap<Integer, String>();
    result.basePaths = new HashMap<Integer, String>();

    // build the fullpaths & basepaths for the index
 	  int j;
    // Example: levels data, users, edges, node, name give base and full path data at 1, base
    // data/users with full data/users/edges/node at 2, and data/users/edges/node/name for both at
    // 3.
    int index = 1;
    // Only the first name, names[0], contributes to the full and base paths; the other names only fill
    // pathParts.
    String full = StringUtil.combine(props.get("path"), props.get(names[0]));

    StringBuilder pathBuilder = new StringBuilder();
    j = 0;
    String[] parts = StringUtil.split(full, true, "/", true);
    
    for( ; j < parts.length; j++) {
  
      String base = parts[j];
      full = base;
      pathBuilder.append(full);
      String basePath = pathBuilder.toString();
      
      result.basePaths.put(index, basePath);

      // An edges level directly followed by node is folded into the current level's full path
      // instead of getting numbers of its own.
      if( j + 2 < parts.length ) {
    
        String p1 = parts[j+1];
        String p2 = parts[j+2];
        if( p1.equals("edges") && 
            p2.equals("node")) {
          
          full = "/edges/node";
          pathBuilder.append(full);
          j+=2; // skip over
        }
      }

      full = pathBuilder.toString();

      result.fullPaths.put(index, full);

      pathBuilder.append("/");

      index++;

      // inline fragments ("... on X") following this level share its base path
      while( j+1 < parts.length) {
       String onpath = parts[j+1];
       if( onpath.startsWith("... on ")) {

         // A fragment level repeats the base path of the level it follows but extends the full
         // path: data followed by ... on User gives full data/... on User at 2 with base data.
         result.basePaths.put(index, basePath);
         pathBuilder.append(onpath);
         result.fullPaths.put(index, pathBuilder.toString());
         pathBuilder.append("/");

         index++;

         j++;
       } else {
          break;
       }
     }
    }
    
    return result;
  }

}
