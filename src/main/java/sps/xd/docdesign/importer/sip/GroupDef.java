/*
 * Records one GROUPDEF entry, holding its name, min and max, flags for whether it was found and
 * found in the SIP data, a mandatory flag, and a required status reduced to a one-letter code. The
 * flags can only be switched on, never off. The status and copy logic are the only non-trivial
 * parts.
 */
package sps.xd.docdesign.importer.sip;

    //<GROUPDEF name='MRVHeader' min='1'  max='1'>
    public class GroupDef implements Attributes, Values, Cloneable {
        private String name;// name=
        private String min;//min=
        private String max;//max=
        private boolean found;
        private boolean foundInSip;
        private boolean mandatory;
        private String required;

        GroupDef(String name) {
            this.name = name;
            found = false;
            foundInSip = false;

        }

        public void setMin(String min) {
            this.min = min;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public void setFound() {
            found = true;

        }

        public void setFoundInSip() {
            foundInSip = true;
        }

        public void setMandatory() {
            mandatory = true;

        }

        /**
         * Trims the status first, so " Optional " gives "O". "mandatory" in any case or "M" gives
         * "M", and "optional" in any case, "O" or "C" give "O". Anything else gives "U" and is
         * logged. A null status throws NullPointerException when trim is called.
         */
        public void setRequired(String status) {

            status = status.trim();
            if (status.equalsIgnoreCase("mandatory") || status.equals("M")) {
                required = "M";
            }
            else if (status.equalsIgnoreCase("optional") || status.equals("O") || status.equals("C")) {
                required = "O";
            }
            else {

                required = "U";// unknown
                LogUtil.err("Unknown status:" + status + " Check Hierarchical Diagram");
            }

        }

        /**
         * The class implements Cloneable, so super.clone() does not throw here and the result is a
         * field-by-field copy.
         */
        public final GroupDef copy() {
            GroupDef result = null;

            try {
                result = (GroupDef) super.clone();
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return result;

        }

        public String getName() {
            return name;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public boolean found() {
            return found;
        }

        public boolean getFoundInSip() {
            return foundInSip;
        }

        public boolean getMandatory() {
            return mandatory;
        }

        public String getRequired() {
            return required;
        }

        /**
         * Null min or max are replaced by "" in the fields themselves, so after this call getMin
         * and getMax return "" rather than null.
         */
        public String toString() {
            if (min == null) {
                min = "";
            }
            if (max == null) {
                max = "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("GROUPNAME:" + getName() + " MIN:" + min + " MAX:" + max + " MANDATORY:" + mandatory);
            sb.append("  REQUIRED:" + getRequired() + " FOUND IN SIP:" + foundInSip);
            return sb.toString();
        }

        /**
         * Both message methods always word the group as not found and do not check the found or
         * foundInSip flags.
         */
        public String printFoundInfo() {
            return "NOT FOUND GROUPNAME:" + name;
        }

        public String printFoundSipInfo() {
            return "NOT FOUND GROUPNAME IN SIP MATRIX:" + name;
        }

    }
