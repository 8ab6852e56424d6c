package com.sun.transtech.alignment_import;

import java.io.File;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TMXEntityResolver implements EntityResolver {

  private Reader tmxDTD = null;
  private Logger logger = null;
  private String TMX11Dtd;
  private String TMX12Dtd;
  private String TMX13Dtd;
  private String TMX14Dtd;
  private TMXAlignmentImporterProperties props;

     /** Public constructor.*/
  public TMXEntityResolver(Logger logger, TMXAlignmentImporterProperties props){
         super();
                this.logger = logger;
                this.props = props;
                this.logger.log(Level.FINER,"Start loading properties file");
                TMX11Dtd = this.props.getProperty("TMX11DTD");
                this.logger.log(Level.FINER,"TMX 1.1 DTD gotten: " + TMX11Dtd);
                TMX12Dtd = this.props.getProperty("TMX12DTD");
                this.logger.log(Level.FINER,"TMX 1.2 DTD gotten: " + TMX12Dtd);
                TMX13Dtd = this.props.getProperty("TMX13DTD");
                this.logger.log(Level.FINER,"TMX 1.3 DTD gotten: " + TMX13Dtd);
                TMX14Dtd = this.props.getProperty("TMX14DTD");
                this.logger.log(Level.FINER,"TMX 1.4 DTD gotten: " + TMX14Dtd);
  }

  /**
   * Resolve an external entity.  An external entity will be requested by
   * a public id or system id.  If the public id resolves to a DTD,
   * then read in that DTD.  If the public id resolves to something
   * else, read in the DTD from its local copy if it is found under a
   * path which is specified in a configuration property.
   *
   * @param publicId The public identifer of the external entity
   *                 being referenced, or null if none was supplied.
   * @param systemId The system identifier of the external entity
   *                 being referenced.
   * @return An {@link org.xml.sax.InputSource} object describing the
   *         local DTD.
   */
  public InputSource resolveEntity(String publicId, String systemId) {
                this.logger.log(Level.FINER,"Start Resolving Entity");
                this.logger.log(Level.FINEST,"SystemId = " + systemId);
                this.logger.log(Level.FINEST,"PublicId = " + publicId);
                if(publicId != null){
                  if(publicId.equals("-//LISA//DTD TMX V1.1//EN")){
                        this.logger.log(Level.FINER,"Using " + this.TMX11Dtd);
                        return new InputSource(this.TMX11Dtd);
                  } else if(publicId.equals("-//LISA//DTD TMX V1.2//EN")){
                        this.logger.log(Level.FINER,"Using " + this.TMX12Dtd);
                        return new InputSource(this.TMX12Dtd);
                  } else if(publicId.equals("-//LISA//DTD TMX V1.3//EN")){
                        this.logger.log(Level.FINER,"Using " + this.TMX13Dtd);
                        return new InputSource(this.TMX13Dtd);
                  } else {
                        return getDTDBySystemId(systemId);
                  }
                }
                return getDTDBySystemId(systemId);
  }
        
        /**
         * Return the inputSource of the dtd specified by system id.
         * This function is called by resolveEntity when either the publicId is
         * null or not recognized.
         *
         * @param systemId The system identifier of the external entity
         *                 being referenced.
         * @return an {@link org.xml.sax.InputSource} object describing the
         *         local DTD or null if systemId can't be identified.
         */
        private InputSource getDTDBySystemId(String systemId) {
          this.logger.log(Level.FINER,"PublicID not found");
          File            file        = null;
          try {
            file = new File(systemId);
          } catch (NullPointerException e) {
            this.logger.log(Level.WARNING,"Pathname of file to parse is null",e);
            return null;
          }
          this.logger.log(Level.FINER,"file.getName() = " + file.getName() );
          if (file.getName().equals("tmx11.dtd")) {
            this.logger.log(Level.FINER,"Using " + this.TMX11Dtd);
            return new InputSource(this.TMX11Dtd);
          } else if(file.getName().equals("tmx12.dtd")) {
            this.logger.log(Level.FINER,"Using " + this.TMX12Dtd);
            return new InputSource(this.TMX12Dtd);
          } else if(file.getName().equals("tmx13.dtd")){
            this.logger.log(Level.FINER,"Using " + this.TMX13Dtd);
            return new InputSource(this.TMX13Dtd);
          } else if(file.getName().equals("tmx14.dtd")){
            this.logger.log(Level.FINER,"Using " + this.TMX14Dtd);
            return new InputSource(this.TMX14Dtd);
          }
          this.logger.log(Level.FINEST,"Returning Null");
          return null;     
  }
}
