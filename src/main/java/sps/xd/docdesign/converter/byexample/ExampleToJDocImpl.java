package sps.xd.docdesign.converter.byexample;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import sps.data.eval.file.DataType;
import sps.data.eval.file.InputOutputData;
import sps.data.eval.file.datasource.FileInputOutput;
import sps.data.eval.link.DataLink;
import sps.data.eval.link.LinkEvaluator;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ToJDocBase;

/**
 * Convert a source file and target file, both in the same or differing formats (XML, CSV)
 */
public class ExampleToJDocImpl extends ToJDocBase implements ExampleToJDoc {

  /**
   * Create the document collection
   * @param sourceFormat
   * @param sourceFile
   * @param targetFormat
   * @param targetFile
   * @return the source and target documents
   * @throws IOException
   */
  public JDocument[] parse(String sourceFormat, String sourceFile,
                           String targetFormat, String targetFile, String packageName)
        throws IOException {
    return create(sourceFormat, sourceFile, targetFormat, targetFile, packageName);
  }

  public void addListener(ConversionProgressListener proglist) {
    listeners.add(proglist);
  }

  /**
   * Create and link created source, target documents
   * @param sourceFormat
   * @param sourceFile
   * @param targetFormat
   * @param targetFile
   * @param packageName
   * @return JDocument source, target
   * @throws IOException
   */
  private static JDocument[] create(String sourceFormat, String sourceFile,
                                String targetFormat, String targetFile,
                                String packageName) throws IOException {
    JDocument[] docs = new JDocument[2];
    JDocument source = null, target = null;

    // read in the files as samples doing simple dataType evaluation
    LinkEvaluator linkEval = new LinkEvaluator(DataType.valueOf(sourceFormat),
                                               DataType.valueOf(targetFormat));
    // Both sample files are read and linked before either document is built.
    FileInputOutput fileIO = new FileInputOutput(sourceFile, targetFile);
    InputOutputData data = fileIO.getData();
    List links = linkEval.getLinks(data);

    // this is hybrid thing where we allow them to put whatever in.
    // now the tricky part is - we make it match the source datatype
    // from the example.
    if(isStructured(DataType.valueOf(sourceFormat))) {
      source = createJDocument(DataType.valueOf(sourceFormat), sourceFile);
    }
    if(isStructured(DataType.valueOf(targetFormat))) {
      target = createJDocument(DataType.valueOf(targetFormat), targetFile);
    }
    else if(source == null) {
      // Two fixed-length flat files reach here and cannot be mapped by example.
      throw new IOException("Either source or target datatype must be structured " +
                            "(XML, CSV, EDI) to construct a map by example.");
    }

    // now we have to base the rest of the things on whatever we did get
    if(source == null) {
      InputStream sourceStream = new FileInputStream(sourceFile);
      try {
        source = createJDocument(DataType.valueOf(sourceFormat),
                                 sourceStream, links, false);
      } finally {
        sourceStream.close();
      }
    }
    else {
      if(target == null) {
        InputStream targetStream = new FileInputStream(targetFile);
        try {
          target = createJDocument(DataType.valueOf(targetFormat),
                                   targetStream, links, true);
        } finally {
          targetStream.close();
        }
      }
    }

    // link them
    link(source, target, links);

    // set the packages app accordingly
    source.setProperty(DGEProperties.javaPackageName.key, packageName);
    target.setProperty(DGEProperties.javaPackageName.key, packageName);

    docs[0] = source;
    docs[1] = target;

    return docs;
  }

  private static boolean isStructured(DataType dataType) {
    // Every type except FIXEDLENGTH_FLATFILE counts as structured.
    return !(dataType == DataType.FIXEDLENGTH_FLATFILE);
  }

  private static JDocument createJDocument(DataType dataType, String sampleFile) throws IOException {
    ByExampleJDocCreatorFactory fac = ByExampleJDocCreatorFactory.getInstance();
    ByExampleJDocCreator creator = fac.getCreator(dataType);
    return creator.create(sampleFile);
  }

  private static JDocument createJDocument(DataType dataType, InputStream sampleStream,
                                           List<DataLink> links, boolean isTarget)
        throws IOException {
    LinkJDocCreatorFactory fac = LinkJDocCreatorFactory.getInstance();
    LinkJDocCreator creator = fac.getCreator(dataType);
    if(isTarget) {
      return creator.createTarget(sampleStream, links);
    }
    return creator.createSource(sampleStream, links);
  }

  private static void link(JDocument source, JDocument target, List<DataLink> links) {
    // The target holds a reference to its source document under the source property.
    target.setProperty(DGEProperties.source.key, source);
  }

  private Collection<ConversionProgressListener> listeners =
        new LinkedList<ConversionProgressListener>();
}
